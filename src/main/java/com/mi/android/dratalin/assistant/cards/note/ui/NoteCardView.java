/*
 * Shows one saved text note on an assistant card and edits it in a near full-screen dialog. The
 * note is read from preferences under "card_data_note_str" when the view is built; tapping the
 * note text, or the header while the note is empty, dims the assistant holder and opens the
 * editor. The dialog is built once and reused: showing it copies the note into the editor, and
 * dismissing it copies the editor back, redraws the card, resets header behavior and saves the
 * note under the same key.
 */
package com.mi.android.dratalin.assistant.cards.note.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NoteCardView extends BaseView implements View.OnClickListener {
    private static final String TAG = "NoteCardView";

    /**
     * Current note text; starts from the saved value and is replaced by the editor contents on
     * each dialog dismissal.
     */
    private String mNoteStr;

    private Dialog mDialog;

    private TextView mNoteContent;
    /**
     * Y position of the last ACTION_DOWN on the dialog header, the start point for measuring a
     * downward swipe.
     */
    private float mTouchY;

    public NoteCardView(Context context) {
        this(context, null);
    }

    public NoteCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mNoteStr = Preference.getString(getContext(), "card_data_note_str", "");
    }

    private void createDialog() {
        // The first call builds and shows the dialog; later calls only show it again, so
        // listeners, layout and window settings are set up once.
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), R.style.ms_style_card_note_dialog);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PALog.d(TAG, "onCancel: ");
                    AssistHolderController.getInstance().updateAssistHolderViewAlpha(false);
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reads the editor back on each dismissal, whether it came from cancel or a
                    // direct dismiss, so closing the dialog in any way keeps the typed text.
                    EditText richText = mDialog.findViewById(R.id.rich_editor);
                    mNoteStr = richText.getText().toString();
                    dialogDismiss(mNoteStr);
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    EditText richText = mDialog.findViewById(R.id.rich_editor);
                    richText.setText(mNoteStr);
                    // The cursor is moved to the end only for non-empty text.
                    if (!TextUtils.isEmpty(mNoteStr)) {
                        richText.setSelection(mNoteStr.length());
                    }
                }
            });
            mDialog.getWindow().setContentView(R.layout.ms_layout_card_note_edit);
            mDialog.show();
            // Window attributes are changed after show(): the dialog takes the full display width
            // and the display height less 100 pixels, e.g. a 1080 x 2340 display gives 1080 x
            // 2240.
            WindowManager m = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
            p.width = d.getWidth();
            p.height = d.getHeight() - 100;
            mDialog.getWindow().setAttributes(p);
            // Clearing these flags lets the dialog window take focus and the soft keyboard, which
            // is asked to stay visible without the layout being resized.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            ((TextView) mDialog.findViewById(R.id.note_done)).setOnClickListener(this);
            // Swiping down on the header cancels the editor dialog.
            ((LinearLayout) mDialog.findViewById(R.id.header)).
                    setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                mTouchY = event.getY();
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                // A move more than 200 pixels below the down point cancels; e.g.
                                // down at y=50, a move to 251 cancels while a move to 250 does
                                // not.
                                if (event.getY() > mTouchY + 200) {
                                    mDialog.cancel();
                                    return false;
                                }
                            }
                            // Consuming the events, ACTION_DOWN included, is what keeps later MOVE
                            // events coming to this listener.
                            return true;
                        }
                    });
        } else {
            mDialog.show();
        }
    }

    private void dialogDismiss(String noteStr) {
        PALog.d(TAG, "dialogDismiss: ");
        // Resets the note text view to wrap its content before the header and expand state are
        // re-evaluated, then redraws, saves and reports whether the note ended up empty.
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getContentView().setLayoutParams(params);
        initCardViewExpand();
        refreshView(noteStr);
        writeItemData();
        PALog.i(TAG, "<<<dialog onDismiss");
        MSAnalytic.finishNoteEdit(TextUtils.isEmpty(noteStr));
    }

    private void showNoteDialogContentView() {
        // Dims the assistant holder before showing; the dialog's cancel listener sets it back.
        AssistHolderController.getInstance().updateAssistHolderViewAlpha(true);
        createDialog();
    }

    private void writeItemData() {
        Preference.putString(getContext(), "card_data_note_str", mNoteStr);
    }

    @Override
    public View getContentView() {
        return mNoteContent;
    }

    @Override
    public boolean hideContent() {
        return TextUtils.isEmpty(mNoteStr);
    }

    @Override
    public void initCardViewExpand() {
        LinearLayout headerLayout = findViewById(R.id.card_header);
        // With an empty note the header becomes the way to open the editor; once text exists the
        // header click is cleared and the note text opens it.
        if (hideContent()) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    showNoteDialogContentView();
                }
            });
        } else {
            headerLayout.setOnClickListener(null);
        }
        updateContentExpand();
    }

    @Override
    protected void initView() {
        super.initView();
        mNoteContent = findViewById(R.id.notes_text);
        mNoteContent.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                showNoteDialogContentView();
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // The done button only cancels, so it passes through the same cancel and dismiss listeners
        // that restore the holder and save the note.
        if (v.getId() == R.id.note_done && mDialog != null) {
            mDialog.cancel();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        PALog.d(TAG, "onDestroy: ");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        PALog.d(TAG, "onEnter: ");
    }

    @Override
    public void onExit() {
        super.onExit();
        PALog.d(TAG, "onExit: ");
    }

    @Override
    public void onPause() {
        PALog.d(TAG, "onPause: ");
        // If the editor was ever created, pausing cancels it, which closes it when open.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        PALog.d(TAG, "onResume: ");
    }

    @Override
    public void refreshView(Object data) {
        super.refreshView(data);
        PALog.d(TAG, "refreshView: ");
        // The data argument goes only to the base class; the text shown is always mNoteStr.
        mNoteContent.setText(mNoteStr);
    }
}
