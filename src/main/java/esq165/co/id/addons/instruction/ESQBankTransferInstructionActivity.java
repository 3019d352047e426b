/*
 * Reads the bank and the account number from the launching intent and fills three text views with
 * them. The third view uses a formatted string that takes both values. When an action bar is
 * present, it gets a title formatted with the bank and an up arrow that closes the screen.
 */
package esq165.co.id.addons.instruction;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import esq165.co.id.R;

/**
 * How to pay an order into its virtual account: the bank (extra "bank"), the account number
 * (extra "vanumber") and the transfer steps for them.
 */
public class ESQBankTransferInstructionActivity extends AppCompatActivity {
    public static final String TAG = ESQBankTransferInstructionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esq_bank_transfer_instruction);
        // A missing extra arrives here as null and is passed on unchanged.
        String bank = getIntent().getStringExtra("bank");
        String vaNumber = getIntent().getStringExtra("vanumber");

        // The action bar exists only when the theme provides one, so the title and up arrow are
        // skipped otherwise.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.bank_transfer_title, bank));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.tvBank)).setText(bank);
        ((TextView) findViewById(R.id.tvVaNumber)).setText(vaNumber);
        ((TextView) findViewById(R.id.tvInstruction)).setText(getString(R.string.bank_transfer_steps, bank, vaNumber));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes, returning to whichever screen started this one rather than to a
            // fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
