package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Field;

/**
 * Finds the page's ZYToolbar (id toolbar_layout_id) and connects it to the page: navigation clicks
 * go to onNavigationClick, menu clicks to onToolMenuItemClick. The page's toolbar field (mToolbar
 * or toolbar) is filled before assembleToolbar runs, so assembleToolbar can use it.
 */
public class ToolbarBuilder {

    private ZYToolbar mToolbar;

    public ZYToolbar build(final IToolbar page, View rootView) {
        if (page == null || rootView == null) {
            return null;
        }
        View view = rootView.findViewById(R.id.toolbar_layout_id);
        // A missing view, or one of another type, gives null and nothing is wired; instanceof is
        // false for null.
        if (!(view instanceof ZYToolbar)) {
            return null;
        }
        mToolbar = (ZYToolbar) view;
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.onNavigationClick(v);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return page.onToolMenuItemClick(item);
            }
        });
        // Both names are tried because a page may declare either. A missing or ill-typed field is
        // skipped.
        setPageField(page, "mToolbar");
        setPageField(page, "toolbar");
        // Runs last so that the listeners and the field are already in place.
        page.assembleToolbar();
        return mToolbar;
    }

    private void setPageField(IToolbar page, String name) {
        Field field = Util.getFieldInClass(page.getClass(), name);
        // The field's type must accept a ZYToolbar, such as Toolbar itself. A field of any other
        // type is left alone.
        if (field != null && field.getType().isAssignableFrom(ZYToolbar.class)) {
            try {
                field.set(page, mToolbar);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Immersive pages draw under the status bar, so the toolbar takes the status bar's height as
     * top padding.
     */
    public void setImmersive(boolean immersive) {
        // Does nothing until build has found a toolbar that has layout params.
        if (mToolbar != null && mToolbar.getLayoutParams() != null) {
            mToolbar.setStatusBarEnabled(immersive);
        }
    }

    /**
     * Without navigation the back icon is removed.
     */
    public void setNavigationEnabled(boolean enabled) {
        // Enabling does not bring the icon back; only disabling changes the toolbar.
        if (mToolbar != null && !enabled) {
            mToolbar.setNavigationIcon(null);
        }
    }

    public ZYToolbar getToolbar() {
        return mToolbar;
    }
}
