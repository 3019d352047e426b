package esq165.co.id.core.support.drawer;

import android.support.v4.app.Fragment;

/**
 * One row of the main drawer: a key, a title, an icon and the fragment it opens. The setters
 * return this so an addon can chain them.
 */
public class ESQDrawerItem {
    private String key;
    private String title;
    private int icon = 0;
    private Fragment instance;

    public ESQDrawerItem(String key) {
        this.key = key;
    }

    public ESQDrawerItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ESQDrawerItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public ESQDrawerItem setInstance(Fragment instance) {
        this.instance = instance;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Fragment getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return title;
    }
}
