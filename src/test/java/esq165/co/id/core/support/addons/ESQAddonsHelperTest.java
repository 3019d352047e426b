/*
 * Checks that ESQAddonsHelper collects a subclass's addon fields in declaration order, except that
 * the one marked setDefault moves to the front, and that getDefaultAddon returns that same object.
 */
package esq165.co.id.core.support.addons;

import org.junit.Test;

import esq165.co.id.addons.esqpremium.ESQNewPackage;
import esq165.co.id.addons.esqpremium.ESQPremium;
import esq165.co.id.addons.esqpremium.ESQShoppingChart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The drawer's order rule: addons in field order, the default one first wherever it is declared. */
public class ESQAddonsHelperTest {

    /**
     * The default is declared last, so seeing it first proves the move; a and b must then keep
     * their order behind it.
     */
    static class LateDefault extends ESQAddonsHelper {
        ESQAddon a = new ESQAddon(ESQNewPackage.class);
        ESQAddon b = new ESQAddon(ESQShoppingChart.class);
        ESQAddon c = new ESQAddon(ESQPremium.class).setDefault();
    }

    @Test
    public void defaultAddonComesFirstTheRestKeepTheirOrder() {
        LateDefault addons = new LateDefault();
        assertSame(addons.c, addons.getAddons().get(0));
        assertSame(addons.a, addons.getAddons().get(1));
        assertSame(addons.b, addons.getAddons().get(2));
        assertSame(addons.c, addons.getDefaultAddon());
        // get() on an addon gives an instance of the class it was built from, here ESQPremium.
        assertEquals(ESQPremium.class, addons.getAddons().get(0).get().getClass());
    }
}
