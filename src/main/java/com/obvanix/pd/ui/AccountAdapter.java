/*
 * Feeds a list of AccountEntry items into an Android list or spinner view, one row per account
 * showing its name and an icon chosen by its account type. Rows are inflated from a layout found
 * by name through ResourcesUtil and recycled through a ViewHolder kept in the view's tag. Taps on
 * a row's delete image go to the ItemClickListener with the row position. The adapter never
 * modifies the list itself.
 */
package com.obvanix.pd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    private Context context;
    private List<AccountEntry> accounts;

    private ItemClickListener listener;

    public AccountAdapter(Context context, List<AccountEntry> accounts,
                          ItemClickListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Swaps in the given list reference, then notifyDataSetChanged makes the view rebind every row
     * against it.
     */
    public void setAccounts(List<AccountEntry> accound) {
        this.accounts = accound;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // accounts must be non-null; an empty list shows no rows.
        return this.accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh view is inflated and searched; a recycled convertView reuses the holder
        // from its tag, so the findViewById lookups run once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner_item", context), null);
            holder.nameView = (TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_account"));
            holder.deleteButton = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_delete"));
            holder.typeIcon = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_item_adapter"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four drawable ids are looked up by name on every bind, whichever one is used.
        int account_icon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_down");
        int gp_icon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_down");
        int fb_icon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_down");
        int em_icon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_down");


        // A null type, "cu_acc_type" or any unrecognised string gets the default account icon,
        // while "fb_acc_type", "gp_acc_type" and "em_acc_type" each get their own. For example, a
        // type of "xyz" shows account_icon.
        if(accounts.get(position).getAccountType()==null){
            holder.typeIcon.setImageResource(account_icon);
        }else{
            if ("fb_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.typeIcon.setImageResource(fb_icon);
            } else if ("gp_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.typeIcon.setImageResource(gp_icon);
            } else if ("cu_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.typeIcon.setImageResource(account_icon);
            } else if ("em_acc_type".equals(accounts.get(position).getAccountType())) {
                holder.typeIcon.setImageResource(em_icon);
            } else {
                holder.typeIcon.setImageResource(account_icon);
            }
        }


        holder.nameView.setText(this.accounts.get(position).getAccount());

        // The listener is fixed at construction, so either every bound row gets a delete handler
        // or none does.
        if (this.listener != null) {
            // The local class captures the final position, so a tap reports the position from bind
            // time. Rebinding a recycled view replaces the handler with one for its new position.
            class RowClickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    if (AccountAdapter.this.listener != null) {
                        AccountAdapter.this.listener.onItemViewClick(v, position);
                    }
                }
            }

            RowClickListener rowListener = new RowClickListener();
            // Only the delete image is wired; taps elsewhere on the row never reach this listener.
            holder.deleteButton.setOnClickListener(rowListener);
        }

        return convertView;
    }

    /**
     * Receives the tapped delete image and that row's index into the current accounts list.
     */
    public static interface ItemClickListener {
        public abstract void onItemViewClick(View v, int position);
    }

    private class ViewHolder {
        TextView nameView;
        ImageView deleteButton;
        ImageView typeIcon;
    }
}
