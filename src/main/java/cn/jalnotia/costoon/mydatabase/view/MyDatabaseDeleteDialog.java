/*
 * Bottom sheet asking the user to confirm a deletion, built from an inflated layout in the
 * constructor. The confirm button runs the supplied listener and then dismisses at once, while
 * cancel only dismisses. setMessage and setButtonText change the message and the confirm label
 * after construction.
 */
package cn.jalnotia.costoon.mydatabase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalnotia.common.weiget.BottomSheetDialog;
import cn.jalnotia.guokao.R;

public class MyDatabaseDeleteDialog extends BottomSheetDialog{

    Button v2_dialog_study_main_delete_delete;
    Button v2_dialog_study_main_delete_cancel;
    TextView v2_dialog_message;

    /**
     * The listener is final because the anonymous click handler reads it.
     */
    public MyDatabaseDeleteDialog(Context context, final View.OnClickListener deleteListener) {
        super(context);

        View view  = LayoutInflater.from(context).inflate(R.layout.v2_dialog_my_database_delete, null);

        contentView(view);

        v2_dialog_study_main_delete_delete = (Button) view.findViewById(R.id.v2_dialog_study_main_delete_delete);
        v2_dialog_study_main_delete_cancel = (Button) view.findViewById(R.id.v2_dialog_study_main_delete_cancel);
        v2_dialog_message=(TextView) view.findViewById(R.id.v2_dialog_message);
        v2_dialog_study_main_delete_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismissal and receives the clicked button as
                // its view.
                deleteListener.onClick(v);
                dismissImmediately();
            }
        });

        v2_dialog_study_main_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissImmediately();
            }
        });

    }

    public void setMessage(String message){
        v2_dialog_message.setText(message);
    }

    public void setButtonText(String text){
        v2_dialog_study_main_delete_delete.setText(text);
    }
}
