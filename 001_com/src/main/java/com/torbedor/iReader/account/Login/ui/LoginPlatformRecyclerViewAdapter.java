/*
 * Shows the available login platforms as a RecyclerView list, built by LoginItemFactory from the
 * last used login type. Each row shows the platform icon plus a badge that is visible only for the
 * item marked last used. A tap passes that row's LoginType to the listener given through
 * setClickListener, which must be set before any row is clicked.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.Login.model.LoginItem;
import com.torbedor.iReader.account.Login.model.LoginItemFactory;

import java.util.ArrayList;

public class LoginPlatformRecyclerViewAdapter extends RecyclerView.Adapter<LoginPlatformRecyclerViewAdapter.PlatformViewHolder> {
    private Context context;
    private ArrayList<LoginItem> platforms;
    private PlatformClickListener clickListener;

    public LoginPlatformRecyclerViewAdapter(Context context, LoginType lastLoginType) {
        this.context = context;
        // The list is rebuilt from the factory each time, both here and in updatePlatforms, and
        // never edited in place.
        platforms = LoginItemFactory.getLoginItems(lastLoginType);
    }

    @Override
    public void onBindViewHolder(@NonNull PlatformViewHolder holder, int i) {
        // The holder keeps the bound item so that a later click reports that item's LoginType.
        LoginItem platform = platforms.get(i);
        holder.bind(platform);
    }

    @NonNull
    @Override
    public PlatformViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.platform_item, parent, false);
        PlatformViewHolder viewHolder = new PlatformViewHolder(view);
        return viewHolder;
    }

    public interface PlatformClickListener {
        void onPlatformClick(LoginType loginType);
    }

    public void setClickListener(PlatformClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updatePlatforms(LoginType lastLoginType) {
        platforms = LoginItemFactory.getLoginItems(lastLoginType);
        // Redraws the whole list, for example to move the last-used badge after the login type
        // changes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    class PlatformViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LoginItem platformItem;

        public FrameLayout lastUseBadge;
        public ImageView platformIcon;

        public PlatformViewHolder(@NonNull View itemView) {
            super(itemView);
            lastUseBadge = itemView.findViewById(R.id.platform_last_use);
            platformIcon = itemView.findViewById(R.id.platform_image);
            itemView.setOnClickListener(this);
        }

        public void bind(LoginItem platformItem) {
            this.platformItem = platformItem;

            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without the
            // badge have the same size.
            lastUseBadge.setVisibility(platformItem.isLastUsed() ? View.VISIBLE : View.INVISIBLE);
            platformIcon.setImageResource(platformItem.getIconResId());
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Sends the click to the listener first, then records it for analytics.
            clickListener.onPlatformClick(platformItem.getLoginType());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
