/*
 * Registers the premium add-on screens with ESQAddonsHelper, one ESQAddon field per screen class.
 * The dashboard screen, ESQPremium, is the one marked with setDefault; the others are listed as
 * plain entries for package, cart, order history, notifications and invites.
 */
package esq165.co.id.config;

import esq165.co.id.addons.esqpremium.ESQInviteFriends;
import esq165.co.id.addons.esqpremium.ESQNewPackage;
import esq165.co.id.addons.esqpremium.ESQNotificationHome;
import esq165.co.id.addons.esqpremium.ESQOrderHistory;
import esq165.co.id.addons.esqpremium.ESQPremium;
import esq165.co.id.addons.esqpremium.ESQShoppingChart;
import esq165.co.id.core.support.addons.ESQAddon;
import esq165.co.id.core.support.addons.ESQAddonsHelper;

public class Addons extends ESQAddonsHelper {
    ESQAddon a_dashboard = new ESQAddon(ESQPremium.class).setDefault();
    ESQAddon b_package = new ESQAddon(ESQNewPackage.class);
    ESQAddon c_chart = new ESQAddon(ESQShoppingChart.class);
    ESQAddon d_orders = new ESQAddon(ESQOrderHistory.class);
    ESQAddon e_notification = new ESQAddon(ESQNotificationHome.class);
    ESQAddon f_invite = new ESQAddon(ESQInviteFriends.class);
}
