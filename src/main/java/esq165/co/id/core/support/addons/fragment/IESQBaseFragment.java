/*
 * Contract for addon fragments: supply drawer menu items for a context and the ESQModel class they
 * use.
 */
package esq165.co.id.core.support.addons.fragment;

import android.content.Context;

import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.drawer.ESQDrawerItem;

import java.util.List;

public interface IESQBaseFragment
{
    List<ESQDrawerItem> drawerMenus(Context context);
    <T extends ESQModel> Class<? extends ESQModel> database();
}
