/*
 * Builds its rows once from the given messages, so later changes to that list don't show; the
 * caller maps the reported position back to its own list.
 */
package com.caltebex.sns.ui.task.View.dialog.selectRecord;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltebex.sns.data.http.model.HelloMessageVo;

import java.util.ArrayList;
import java.util.List;

/** Lists voice messages by name and length; a tap hands the row's position to the listener. */
public class SelectRecordDialog extends Dialog {
    public interface OnSelectRecordPosition {
        void onSelect(int position);
    }

    private final ListView listView;

    public SelectRecordDialog(Context context, List<HelloMessageVo.MessageContent> contents) {
        super(context);
        List<String> rows = new ArrayList<>();
        for (HelloMessageVo.MessageContent content : contents) {
            // A name of 早上好 and a length of 8 give "早上好  8秒", with two spaces between.
            rows.add(content.getName() + "  " + content.getRecordDuration() + "秒");
        }
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }

    public void setOnSelectRecordPosition(OnSelectRecordPosition listener) {
        // Replaces any earlier listener; position is the row index, which equals the index in
        // contents because one row is added per message.
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onSelect(position));
    }
}
