/*
 * Lists saved accounts plus one final row for adding another account, and builds every row in
 * code. Positions 0 to size-1 map to the adapter's own copy of the users; position size is the add
 * row. isAddAccountRow and a second view type tell the two kinds apart so recycled views keep
 * their kind. Taps go to SelectListener: select for an account row, addAccount for the last row.
 * The delete mark calls removeUser, which reports removeAccount, and finish once the list is
 * empty.
 */
package com.valrovan.official.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存账号的下拉列表：每个账号一行（点击选中，右侧按钮删除），最后一行"使用其他账号"。
 * The rows are built in code, so the adapter needs no layout resource.
 */
public class DropdownAdapter extends BaseAdapter {

    private final List<UserBean> mUsers;
    private final Context mContext;
    private final SelectListener mListener;

    public DropdownAdapter(List<UserBean> users, Context context, SelectListener listener) {
        // The list is copied, so removeUser changes only this adapter's list, not the caller's. A
        // null list becomes an empty one, which leaves only the add row.
        this.mUsers = users == null ? new ArrayList<UserBean>() : new ArrayList<UserBean>(users);
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * 账号行数 + 最后一行"使用其他账号"
     */
    @Override
    public int getCount() {
        // For example, 3 saved users give 4 rows: positions 0 to 2 are accounts and 3 is the add
        // row.
        return mUsers.size() + 1;
    }

    /**
     * 账号行返回UserBean，最后一行返回null
     */
    @Override
    public UserBean getItem(int position) {
        return isAddAccountRow(position) ? null : mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep ListView from handing a Row's LinearLayout to the add row, or the
        // add row's TextView to an account row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isAddAccountRow(position) ? 1 : 0;
    }

    public boolean isAddAccountRow(int position) {
        // The add row is the index equal to the current size, so after a removal it moves up one
        // position.
        return position == mUsers.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (isAddAccountRow(position)) {
            // A recycled TextView is reused as it is, and its text and listener are set again
            // below.
            TextView addView = convertView instanceof TextView ? (TextView) convertView : newText();
            addView.setText("+ Other account");
            // The listener is set on every bind, replacing any left on a recycled view.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.addAccount();
                    }
                }
            });
            return addView;
        }

        Row row;
        // The tag set in Row's constructor identifies account rows; any other view is dropped and
        // a new Row is built.
        if (convertView != null && convertView.getTag() instanceof Row) {
            row = (Row) convertView.getTag();
        } else {
            row = new Row();
        }
        final UserBean user = mUsers.get(position);
        row.account.setText(user.getAccount());
        // These listeners capture this position's user, replacing those left from the view's
        // previous binding.
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.select(user);
                }
            }
        });
        row.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeUser(user);
            }
        });
        return row.root;
    }

    /**
     * 删除一个账号：从列表移除并通知（移除缓存）；列表空了则结束选择
     */
    public void removeUser(UserBean user) {
        // remove matches by UserBean.equals. A user no longer in the list leaves everything
        // unchanged and no callback fires.
        if (!mUsers.remove(user)) {
            return;
        }
        // The list is notified first, so it redraws without the row before the listener acts.
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.removeAccount(user);
            // finish fires only when the last account is removed, even though the add row is still
            // in the adapter.
            if (mUsers.isEmpty()) {
                mListener.finish();
            }
        }
    }

    private TextView newText() {
        TextView text = new TextView(mContext);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setSingleLine(true);
        // This is 10dp converted to pixels; for example, a density of 2.0 gives 20 px.
        int pad = dp(10);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    private int dp(int value) {
        // applyDimension returns a float, and the cast truncates it toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private class Row {
        final LinearLayout root;
        final TextView account;
        final TextView delete;

        Row() {
            root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            account = newText();
            // Width 0 with weight 1 lets the account text take all the space left after the delete
            // mark.
            root.addView(account, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            delete = newText();
            delete.setText("\u00d7");
            delete.setContentDescription("delete");
            root.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The tag lets getView recover this Row from a recycled root view.
            root.setTag(this);
        }
    }

    public interface SelectListener {
        void select(UserBean userBean);

        void finish();

        void addAccount();

        void removeAccount(UserBean userBean);
    }
}
