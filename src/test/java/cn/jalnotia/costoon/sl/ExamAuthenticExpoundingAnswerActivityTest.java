/*
 * Tests the essay answer screen, which is reached from a paper's or question's materials screen
 * through the action bar's right button. It covers answers kept per question, stored when the
 * screen is destroyed and restored on the next open, and question parts chosen by radio buttons.
 * It also covers the red mark and excess count for answers over 150 characters. For photos, it
 * covers taking them in from an album or the camera, where they are scaled and stored under
 * 5201_0.jpg, and deleting them in the viewer. Helpers open the screen and idle the looper, reach
 * a page's views through the activity's fragments list, and write or measure JPEG files. Media
 * supplies the rows the photo picker reads.
 */
package cn.jalnotia.costoon.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import cn.jalnotia.database.ExpoundingDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.testing.EssayTestSupport;
import cn.jalnotia.utils.DirectoryUtil;

import com.photoselector.ui.AlbumActivity;
import com.photoselector.ui.PhotoSelectorActivity;

/** Native graphics: answer photos are decoded, scaled and written as JPEG files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ExamAuthenticExpoundingAnswerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Logs in through the essay helper before each test. The materials and answer screens are
        // then opened from intents it builds.
        EssayTestSupport.loggedIn();
    }

    @Test
    public void answersOfAPaperAreSavedPerQuestionAndRestored() throws Exception {
        // Paper 0 is opened in timed mode. Its materials screen is the entry point, and the right
        // button of its action bar starts the answer screen.
        ExamAuthenticExpoundingDataActivity materials = Robolectric.buildActivity(
                ExamAuthenticExpoundingDataActivity.class, EssayTestSupport.openPaper(0, "限时作答")).setup().get();
        RadioGroup tabs = materials.findViewById(R.id.radio_group);
        assertEquals("材料二", ((TextView) tabs.getChildAt(1)).getText().toString());
        materials.getSupportActionBar().getCustomView().findViewById(R.id.textview_right).performClick();
        Intent answerIntent = shadowOf(materials).getNextStartedActivity();

        // The controller is kept so the screen can later be paused, stopped and destroyed, and the
        // answers are checked in storage after that.
        ActivityController<ExamAuthenticExpoundingAnswerActivity> controller = Robolectric.buildActivity(
                ExamAuthenticExpoundingAnswerActivity.class, answerIntent).setup();
        ExamAuthenticExpoundingAnswerActivity answer = controller.get();
        // Idles so the pager's fragments exist before they are counted: five questions, with the
        // tabs shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, answer.fragments.size());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.tabs).getVisibility());
        // The reopen below expects this text without its leading and trailing blanks.
        edit(answer, 0).setText("  第一题的答案  ");
        // The next button is expected to move the pager forward by one page.
        answer.findViewById(R.id.button_next).performClick();
        assertEquals(1, ((ViewPager) answer.findViewById(R.id.viewpager)).getCurrentItem());
        edit(answer, 1).setText("第二题的答案");
        // Question 4 is asked in two parts, each answered on its own.
        ((ViewPager) answer.findViewById(R.id.viewpager)).setCurrentItem(3);
        View parts = answer.fragments.get(3).getView();
        RadioGroup group = parts.findViewById(R.id.radio_group);
        assertEquals("(2)", ((TextView) group.getChildAt(1)).getText().toString());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        assertEquals("要求：观点明确，分析透彻。不超过200字。",
                ((TextView) parts.findViewById(R.id.textview_description)).getText().toString());
        edit(answer, 3).setText("第二小题的答案");
        // Destroying the screen must store the answers. The part's answer is then read straight
        // from the database by its id.
        controller.pause().stop().destroy();
        assertEquals("第二小题的答案", ExpoundingDBTask.getAnswer(5302));

        // A new instance built on the same intent restores each page's stored answer.
        ExamAuthenticExpoundingAnswerActivity again = Robolectric.buildActivity(
                ExamAuthenticExpoundingAnswerActivity.class, answerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一题的答案", edit(again, 0).getText().toString());
        assertEquals("第二题的答案", edit(again, 1).getText().toString());
    }

    @Test
    public void answerOverTheLengthLimitIsMarkedRed() throws Exception {
        Intent answerIntent = answerIntent(EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0));
        ExamAuthenticExpoundingAnswerActivity answer = open(answerIntent);
        // A single-question intent hides the tabs.
        assertEquals(View.GONE, answer.findViewById(R.id.tabs).getVisibility());
        // 160 characters against a limit of 150. assertRed expects an excess of 10 and characters
        // 150 to 160 in red.
        edit(answer, 0).setText(text(160));
        assertRed(answer, 160);

        // Opened again, the stored answer is still marked; cut to the limit, the mark goes.
        ExamAuthenticExpoundingAnswerActivity again = open(answerIntent);
        assertRed(again, 160);
        edit(again, 0).setText(text(150));
        assertEquals(View.INVISIBLE, page(again).findViewById(R.id.linear_exceed).getVisibility());
    }

    /** Deleting a character within an over-long answer keeps one red mark on the excess only. */
    @Test
    public void deletingWithinAnOverLongAnswerKeepsOneRedMark() throws Exception {
        ExamAuthenticExpoundingAnswerActivity answer = open(answerIntent(
                EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0)));
        edit(answer, 0).setText(text(160));
        // Deletes one character in the middle, leaving 159. One red span from 150 to 159 is
        // expected, not a second span over the old range.
        edit(answer, 0).getText().delete(50, 51);
        assertRed(answer, 159);

        // Back under the limit, no red is left.
        edit(answer, 0).getText().delete(50, 59);
        assertEquals(View.INVISIBLE, page(answer).findViewById(R.id.linear_exceed).getVisibility());
        Spanned text = edit(answer, 0).getText();
        assertEquals(0, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void photoChosenInAnAlbumIsTakenInAndDeletedInTheViewer() throws Exception {
        // Two JPEGs in the app's Pictures directory, newest first: b.jpg in Screenshots and a.jpg
        // in Camera. a.jpg is 1600 by 1200 so that its scaling can be checked.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");
        Media.rows = new String[][] {
                {jpeg(new File(pictures, "b.jpg"), 300, 200).getPath(), "Screenshots"},
                {jpeg(new File(pictures, "a.jpg"), 1600, 1200).getPath(), "Camera"}};
        // Registers Media for the media authority, so the photo selector reads these rows.
        Robolectric.setupContentProvider(Media.class, "media");
        ExamAuthenticExpoundingAnswerActivity answer = open(answerIntent(
                EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0)));
        View slot = page(answer).findViewById(R.id.imageview1);
        // Taps the first photo slot and picks the album source in the dialog.
        choose(answer, slot, R.id.button_choose);
        ShadowActivity.IntentForResult pick = shadowOf(answer).getNextStartedActivityForResult();
        // The picker intent carries a Size of 4.
        assertEquals(4, pick.intent.getIntExtra("Size", 0));
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent)
                .setup().get();
        GridView grid = selector.findViewById(R.id.gv_photos_ar);
        // Both photos load in the grid before the album list is used.
        AppTestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);

        // The album list: every photo first, then one album per bucket; Camera holds a.jpg only.
        selector.findViewById(R.id.tv_album_ar).performClick();
        ShadowActivity.IntentForResult albums = shadowOf(selector).getNextStartedActivityForResult();
        AlbumActivity albumList = Robolectric.buildActivity(
                AlbumActivity.class, albums.intent).setup().get();
        ListView rows = albumList.findViewById(R.id.lv_ablum_ar);
        AppTestSupport.waitUntil(() -> rows.getAdapter().getCount() == 3);
        // Position 2 is the last bucket row, Camera, given the order in which Media returns the
        // rows.
        rows.performItemClick(null, 2, 2);
        // Robolectric does not route results between these activities, so each result is handed
        // back with receiveResult.
        shadowOf(selector).receiveResult(albums.intent, shadowOf(albumList).getResultCode(),
                shadowOf(albumList).getResultIntent());
        // After Camera is chosen, the grid holds a.jpg alone.
        AppTestSupport.waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Camera", ((TextView) selector.findViewById(R.id.tv_album_ar)).getText().toString());
        grid.performItemClick(null, 0, 0);
        selector.findViewById(R.id.send).performClick();
        // The selection returns to the answer screen, which stores the photo.
        shadowOf(answer).receiveResult(pick.intent, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());

        // Kept as the question's first photo, scaled to 800 px.
        File saved = new File(DirectoryUtil.getExpoundingDir(answer), "5201_0.jpg");
        // 1600 by 1200 scaled so that the long side is 800 keeps the 4:3 ratio, giving 800 by 600.
        assertSize(saved, 800, 600);
        // The notice hides once a photo exists.
        assertEquals(View.GONE, page(answer).findViewById(R.id.linear_notice).getVisibility());
        Fragment fragment = answer.fragments.get(0);
        // Waits until the slot's click listener is no longer the fragment; after that, a tap on
        // the slot is expected to open the viewer.
        AppTestSupport.waitUntil(() -> shadowOf(slot).getOnClickListener() != fragment);
        slot.performClick();
        ShadowActivity.IntentForResult preview = shadowOf(answer).getNextStartedActivityForResult();
        ExpoundingImageViewer viewer = Robolectric.buildActivity(ExpoundingImageViewer.class, preview.intent)
                .setup().get();
        View bar = viewer.getSupportActionBar().getCustomView();
        // The viewer titles the photo by its 1-based position.
        assertEquals("照片1", ((TextView) bar.findViewById(R.id.textview_center)).getText().toString());
        // The right button finishes the viewer. Its result then makes the answer screen delete the
        // file and show the notice again.
        bar.findViewById(R.id.textview_right).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(answer).receiveResult(preview.intent, shadowOf(viewer).getResultCode(),
                shadowOf(viewer).getResultIntent());
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, page(answer).findViewById(R.id.linear_notice).getVisibility());
    }

    @Test
    public void cameraPhotoIsTakenIn() throws Exception {
        ExamAuthenticExpoundingAnswerActivity answer = open(answerIntent(
                EssayTestSupport.openQuestion(EssayTestSupport.CATEGORY, "归纳概括", 0)));
        // Taps the slot and picks the camera source.
        choose(answer, page(answer).findViewById(R.id.imageview1), R.id.button_takephoto);
        ShadowActivity.IntentForResult capture = shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app writes its photo to the file it was given.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 1000 by 1600 is portrait. Scaled to a long side of 800, it becomes 500 by 800.
        jpeg(new File(output.getPath()), 1000, 1600);
        // RESULT_OK with no data, because the photo is already in the output file.
        shadowOf(answer).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertSize(new File(DirectoryUtil.getExpoundingDir(answer), "5201_0.jpg"), 500, 800);
    }

    /** Stands in for the device's media store: the images in rows (path, album), newest first. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before the provider is registered. Each row holds the path, then the
         * album name.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the projection requested.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                // With no selection, every row is returned. Otherwise args[0] is matched against
                // the album name; for example, args {"Camera"} keeps only a.jpg.
                if (selection == null || row[1].equals(args[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // The DATA column gets the path, and every other requested column gets the
                        // album name.
                        values[i] = MediaStore.Images.ImageColumns.DATA.equals(projection[i]) ? row[0] : row[1];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type and change operations answer null or zero; the rows come only from query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the materials screen for the given intent, presses the right button of its action
     * bar, and returns the intent that press started, which opens the answer screen.
     */
    private static Intent answerIntent(Intent materialsIntent) {
        ExamAuthenticExpoundingDataActivity materials = Robolectric.buildActivity(
                ExamAuthenticExpoundingDataActivity.class, materialsIntent).setup().get();
        materials.getSupportActionBar().getCustomView().findViewById(R.id.textview_right).performClick();
        return shadowOf(materials).getNextStartedActivity();
    }

    /**
     * Builds the screen and idles the main looper so the pager's fragments and their views exist
     * before use.
     */
    private static ExamAuthenticExpoundingAnswerActivity open(Intent intent) {
        ExamAuthenticExpoundingAnswerActivity activity = Robolectric.buildActivity(
                ExamAuthenticExpoundingAnswerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * View of the first question's page; the single-question tests use only page 0.
     */
    private static View page(ExamAuthenticExpoundingAnswerActivity activity) {
        return activity.fragments.get(0).getView();
    }

    /** Taps a photo slot and then a button of the photo-source dialog it opens. */
    private static void choose(ExamAuthenticExpoundingAnswerActivity activity, View slot, int button) {
        // Idling after the tap lets the dialog fragment be added before it is searched for.
        slot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the photo-source dialog among the fragments and taps the given button. If no such
        // dialog is present, nothing is clicked.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExpoundingPhotoDialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(button).performClick();
            }
        }
        // Idles again so the intent started by the button is recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the excess bar shown with length minus 150, and exactly one red span running from
     * 150 to the end. For example, length 160 shows 10 and a span from 150 to 160.
     */
    private static void assertRed(ExamAuthenticExpoundingAnswerActivity activity, int length) {
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.linear_exceed).getVisibility());
        assertEquals(String.valueOf(length - 150),
                ((TextView) page(activity).findViewById(R.id.text_exceed)).getText().toString());
        Spanned text = edit(activity, 0).getText();
        ForegroundColorSpan[] red = text.getSpans(0, length, ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(150, text.getSpanStart(red[0]));
        assertEquals(length, text.getSpanEnd(red[0]));
    }

    /**
     * Repeats one character until the length is reached; each character adds one.
     */
    private static String text(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) {
            s.append("答");
        }
        return s.toString();
    }

    /**
     * Creates the parent directories and writes a blank RGB_565 bitmap as a JPEG at quality 90. It
     * returns the file so callers can take its path.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Decodes only the bounds, without the pixels, to read the stored width and height.
     */
    private static void assertSize(File file, int width, int height) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(width, bounds.outWidth);
        assertEquals(height, bounds.outHeight);
    }

    /**
     * Returns the answer field of the given page. The fragment's view must exist, so the screen
     * must have been idled after setup.
     */
    private static EditText edit(ExamAuthenticExpoundingAnswerActivity activity, int page) {
        return activity.fragments.get(page).getView().findViewById(R.id.edittext_contents);
    }
}
