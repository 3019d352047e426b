/*
 * Two non-final static ints, with _ID set to 0 and COULUMN_ID set to 1.
 */
package esq165.co.id.base.addons.esqpremium.contracts;

public class ESQBankInstructionContracts {
    public static int _ID = 0;
    public static int COULUMN_ID = 1;


}
