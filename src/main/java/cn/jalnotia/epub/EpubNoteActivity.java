/*
 * Opens the note in an editor with the cursor at its end, and leaves by one of two exits. Save
 * puts the edited text into the result, while cancel takes the same path as back through
 * onBackPressed.
 */
package cn.jalnotia.epub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

/**
 * Edits the note of a highlight. It takes the current text in "note" and answers result 1 with the
 * edited text in "note"; cancel or back answers 0.
 */
public class EpubNoteActivity extends BaseActivity {

    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_note_edit);
        getSupportActionBar().hide();

        mEdit = (EditText) findViewById(R.id.note_edit);
        String note = getIntent().getStringExtra("note");
        if (note != null) {
            mEdit.setText(note);
            // The cursor is placed at the end so typing continues the existing note.
            mEdit.setSelection(note.length());
        }

        findViewById(R.id.note_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Even an empty text is returned with result 1.
                data.putExtra("note", mEdit.getText().toString());
                setResult(1, data);
                finish();
                // Neither exit plays a closing animation.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        finish();
        overridePendingTransition(0, 0);
    }
}
