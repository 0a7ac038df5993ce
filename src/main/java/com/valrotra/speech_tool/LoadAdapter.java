package com.valrotra.speech_tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the lines list: each shows a line's title and its "button" label. The row of the text
 * now showing is highlighted: the one marked background 1 until a row is tapped, then the row
 * at chooseItem.
 */
public class LoadAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> mList;
    private LoadListView mListView;
    private Boolean isMember;
    private SubClickListener subClickListener;
    /**
     * Data index of the chosen row; -1 until a row is tapped.
     */
    public int chooseItem = -1;

    public LoadAdapter(Context context, List<JSONObject> list, String linesId, LoadListView listView, Boolean isMember) {
        this.mContext = context;
        this.mList = list;
        this.mListView = listView;
        this.isMember = isMember;
    }

    public void setSubClickListener(SubClickListener listener) {
        this.subClickListener = listener;
    }

    public void setIsMember(Boolean isMember) {
        this.isMember = isMember;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.load_list_item, parent, false);
        }
        final View row = convertView;
        JSONObject item = mList.get(position);
        final String id = item.optString("id");
        final String label = item.optString("button");
        TextView title = row.findViewById(R.id.item_title);
        TextView button = row.findViewById(R.id.item_button);
        title.setText(item.optString("title"));
        button.setText(label);
        button.setTextColor(mContext.getResources().getColor(isMember ? R.color.settingChooseColor : R.color.settingUnChooseColor));
        boolean chosen = chooseItem == -1 ? item.optInt("background") == 1 : chooseItem == position;
        row.setBackgroundResource(chosen ? R.drawable.button_choose_blue : 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    subClickListener.onTopicClick(id, position, label);
                }
                // The label takes the touch, so the row's own item click is passed on here.
                mListView.performItemClick(row, position + mListView.getHeaderViewsCount(), getItemId(position));
            }
        });
        return row;
    }

    public interface SubClickListener {
        void onTopicClick(String id, int position, String label);
    }
}
