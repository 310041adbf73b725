/*
 * Builds a horizontal RecyclerView of login-method items inside this RelativeLayout during
 * construction and relays item selection to an outer LoginListener. All three constructors chain
 * to the three-argument one, which stores the context and builds the list. The adapter's item
 * listener forwards to the field listener at click time, so a listener set after construction
 * still receives selections, and selections before any listener is set are dropped.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvadex.LangYRead.account.LoginMethod;
import com.dorvadex.LangYRead.account.Login.model.LoginMethodProvider;

public class MultiPlatformLogin extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private LoginTypeAdapter adapter;
    private LoginListener listener;
    /**
     * Used only while the list is built, to seed the adapter and to size the item decoration.
     * setLoginType does not change this field.
     */
    private LoginMethod loginType = LoginMethod.ThirdPlatformWeixin;

    private LoginTypeAdapter.OnItemClickListener itemClickListener = new LoginTypeAdapter.OnItemClickListener() {
        @Override
        public void onLoginTypeSelected(LoginMethod loginType) {
            if (null != listener) {
                listener.onLoginTypeSelected(loginType);
            }
        }
    };

    public MultiPlatformLogin(Context context) {
        this(context, null);
    }

    public MultiPlatformLogin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPlatformLogin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(context);
        adapter = new LoginTypeAdapter(context, loginType);
        adapter.setItemClickListener(itemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing decoration is sized once from the method count for the initial type. A later
        // setLoginType updates the adapter but not this count.
        recyclerView.addItemDecoration(new ItemSpaceDecoration(LoginMethodProvider.getLoginMethods(loginType).size()));
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        addView(recyclerView);
    }

    /**
     * Only initRecyclerView reads the stored context, and it runs during construction, so clearing
     * it afterwards leaves the built list untouched.
     */
    public void clearContext(){
        context = null;
    }


    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Calls made before the adapter exists are ignored. After construction the adapter is always
     * set, so the call always reaches it.
     */
    public void setLoginType(LoginMethod loginType) {
        if (adapter != null) {
            adapter.setLoginType(loginType);
        }
    }
}
