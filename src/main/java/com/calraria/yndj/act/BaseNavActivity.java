/*
 * Base class for screens whose layout contains a NavigationBar with id nav_bar. Subclasses get the
 * bar through getNavigationBar and handle item taps in the listener method they must implement.
 */
package com.calraria.yndj.act;

import android.os.Bundle;

import com.calraria.yndj.R;
import com.calraria.yndj.widget.NavigationBar;

public abstract class BaseNavActivity extends BaseActivity implements NavigationBar.NavgationListener {

    private NavigationBar mNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取 NavigationBar 实例
     */
    protected NavigationBar getNavigationBar() {
        // The lookup runs once and its result is cached, so the listener is also attached only
        // once.
        if (mNavigationBar == null) {
            mNavigationBar = (NavigationBar) findViewById(R.id.nav_bar);
            if (mNavigationBar == null) {
                // Fails at once if the layout has no bar or setContentView has not run yet,
                // instead of returning null.
                throw new UnsupportedOperationException(this.getClass().getCanonicalName() + " can not found NavigationBar widget from content view," +
                        "pelese check your layout xml," +
                        "and this method can't invoke before setContentView(...)");
            }
            mNavigationBar.setNavgationListener(this);
        }

        return mNavigationBar;
    }

}
