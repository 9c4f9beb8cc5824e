/*
 * Adapts a letter-sorted contact list to a RecyclerView, showing each contact's avatar through
 * Picasso and nickname, with a letter header above the first contact of each letter group. Whether
 * a row gets a header comes from comparing its own section with the first position holding that
 * section, so each letter shows once only if the list is grouped by first letter. Taps on the row
 * or its content layout go to onItemClick and taps on the delete view go to onItemDelete on the
 * registered listener. updateList swaps in a new list and rebinds every row.
 */
package com.dralabex.DralaBexTongXing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.bean.ZContactUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    private List<ZContactUser> mData;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public SortAdapter(Context context, List<ZContactUser> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;

        mContext = context;
    }

    @Override
    public SortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.listview_contact_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.tvTag = (TextView) view.findViewById(R.id.tag);
        holder.ivHead = (CircularImageView) view.findViewById(R.id.contact_item_head);
        holder.tvName = (TextView) view.findViewById(R.id.contact_users_item_nick);
        holder.cellLayout = (RelativeLayout) view.findViewById(R.id.contact_item_content_layout);



        return holder;
    }

    @Override
    public void onBindViewHolder(final SortAdapter.ViewHolder holder, final int position) {
        // The section is the character code of the upper-cased first letter, e.g. "B" gives 66.
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its letter; e.g. for letters [A, A, B],
        // position 1 has section 65 but getPositionForSection(65) is 0, so it is hidden, while
        // position 2 maps 66 to 2 and shows "B".
        if (position == getPositionForSection(section)) {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.tvTag.setText(mData.get(position).getLetters());
        } else {
            holder.tvTag.setVisibility(View.GONE);
        }
        // The whole-row click is wired only if a listener exists at bind time; the content-layout
        // and delete clicks check for the listener when tapped instead.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

        Picasso.with(mContext).load(mData.get(position).contactsUserHeadImg).into(holder.ivHead);
        holder.tvName.setText(mData.get(position).getContactsUserNickName());
        holder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        // The delete view is looked up on each bind rather than cached in the holder.
        holder.itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDelete(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTag;
        TextView tvName;
        CircularImageView ivHead;
        RelativeLayout cellLayout;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void updateList(List<ZContactUser> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public int getSectionForPosition(int position) {
        // Requires a non-empty letters string; charAt(0) throws on an empty one.
        return Character.toUpperCase(this.mData.get(position).getLetters().charAt(0));
    }

    /**
     * Linear scan from the top, so each call costs up to one pass over the list; returns -1 when
     * no item starts with that character.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = this.mData.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            // The char is compared with the int section by its character code, the same value
            // getSectionForPosition returns.
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemDelete(View view, int position);
    }
}
