/*
 * Exercises the me tab and the screens behind it end to end. home() walks from the launcher
 * through the splash and the guide, and login() signs up a fresh phone number with the code the
 * stub backend issued. Each test then taps real views and uses until() to poll both the screen and
 * the backend's records, and the counting helpers read the backend's lists while holding its
 * monitor. Device pictures come from a small in-memory media store provider filled with images
 * downloaded from the backend, and results that a finished screen sets are delivered by hand with
 * returnResult().
 */
package com.mivovex.creativebutton.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.view.activity.AccountBindActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.PublishWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The "me" tab and the screens it leads to: profile card, profile editing, avatar, saved ideas,
 * publishing a work, help and feedback, about and the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

    /**
     * Counter for fresh phone numbers, seeded from the clock so that separate runs against the
     * same backend tend to start at different numbers; each login() takes the next value.
     */
    private static final AtomicInteger NUMBERS = new AtomicInteger((int) (System.nanoTime() % 1000000));

    // ---- the jobs ----

    @Test
    public void profileCardShowsLoginCardThenTheUsersNameSignatureAvatarAndVipMark() {
        IndexActivity home = home();
        View card = meTab(home);
        // Before login the card shows the login prompt and hides the user info block.
        assertEquals(View.VISIBLE, card.findViewById(R.id.personal_center_istime).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ll_personal_center_info).getVisibility());

        String mobile = login(home);
        BackendServer.User user = AppDriver.backend().userByMobile(mobile);
        synchronized (AppDriver.backend()) {
            // Signature and organization get the same string, so the check holds whichever of the
            // two the card reads.
            user.signature = user.organization = "天天有点子";
            user.avatar = "img/avatar-card.png";
        }
        // The user is made a VIP on the backend through the VIP test's helper, so the card must
        // show the VIP mark.
        VipAndOrdersTest.makeVipOnServer(user.id);

        // A fresh card is needed because the first one was built before login.
        card = meTab(home);
        assertEquals(View.GONE, card.findViewById(R.id.personal_center_istime).getVisibility());
        assertEquals(user.userName, text(card, R.id.personal_center_name));
        assertEquals("天天有点子", text(card, R.id.personal_center_signature));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_avatar_vip_icon).getVisibility());
        ImageView avatar = card.findViewById(R.id.iv_user_avatar);
        // The avatar starts as the head drawable, and polling until that changes gives the
        // download time to finish.
        until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.head);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable); // the picture downloaded from the server
        assertTrue(shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.head);
    }

    @Test
    public void editedNameSignatureGenderAndCityAreSavedOnTheServerAndShown() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        Activity info = userInfo(home);

        info.findViewById(R.id.user_name_rl).performClick();
        // The new name is built from the user id, so names differ between users; for example, id
        // 1234 gives 点子王234.
        affirm("点子王" + user.id % 1000);
        until(() -> text(info, R.id.user_info_name).startsWith("点子王"));
        // The name on screen must equal what the backend stored, which shows the change went
        // through the server.
        assertEquals(text(info, R.id.user_info_name), user.userName);

        info.findViewById(R.id.rl_user_signature).performClick();
        affirm("每天都有新点子");
        // The condition checks both the backend record and the screen, so it cannot pass on a
        // screen update alone.
        until(() -> "每天都有新点子".equals(user.signature) && "每天都有新点子".equals(text(info, R.id.tv_user_signature)));
        assertEquals("每天都有新点子", text(info, R.id.tv_user_signature));

        info.findViewById(R.id.user_sex_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        // Choosing the woman option must store gender 0 on the backend.
        until(() -> user.gender == 0 && "女".equals(text(info, R.id.user_info_sex))); // the screen shows it once the server answered
        assertEquals("女", text(info, R.id.user_info_sex));

        info.findViewById(R.id.user_adress_rl).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ((Spinner) cities.findViewById(R.id.province)).setSelection(2); // 浙江, after the prompt
        // Settling between the spinners lets the city spinner be filled for the chosen province
        // before a city is picked.
        AppDriver.settle();
        ((Spinner) cities.findViewById(R.id.city)).setSelection(1); // 宁波
        AppDriver.settle();
        cities.findViewById(R.id.adress_dialog_affirm).performClick();
        // The backend must hold city id 5 for this choice, and the screen must show the chosen
        // city.
        until(() -> user.cityId == 5 && "宁波".equals(text(info, R.id.user_info_address)));
        assertEquals("宁波", text(info, R.id.user_info_address));
        // The city dialog closes after a confirmed choice.
        assertTrue(!cities.isShowing());
    }

    @Test
    public void anEmptyNameIsRefusedByTheDialogWithoutAskingTheServer() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        String name = user.userName;
        Activity info = userInfo(home);

        info.findViewById(R.id.user_name_rl).performClick();
        // A name made only of spaces counts as empty.
        Dialog dialog = affirm("   ");
        AppDriver.settle();

        assertEquals(info.getString(R.string.common_require_username), ShadowToast.getTextOfLatestToast());
        // The dialog stays open so the user can type again, and neither the backend nor the screen
        // changes.
        assertTrue(dialog.isShowing());
        assertEquals(name, user.userName);
        assertEquals(name, text(info, R.id.user_info_name));
    }

    @Test
    public void aPictureFromTheDeviceIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        // Exactly one picture is in the media store before the editor opens, which is why the
        // album grid must show one cell.
        devicePictures(picture("holiday.png"));
        Activity info = userInfo(home);

        info.findViewById(R.id.user_info_head_RL).performClick();
        // The avatar dialog's local option opens the album screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.local_up).performClick();
        Activity album = AppDriver.next(info);
        GridView grid = album.findViewById(R.id.detail_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.album_grid_image).performClick();
        // Picking the image opens the crop screen.
        AppDriver.settle();
        Activity cut = AppDriver.next(album);
        // The crop screen shows its image only after loading it, so the cut waits for that.
        until(() -> cut.findViewById(R.id.cut_pic_image).getVisibility() == View.VISIBLE);
        cut.findViewById(R.id.cut_pic).performClick();
        // Results go back in order, from crop to album and then from album to editor, because each
        // screen was started by the one before.
        returnResult(cut, album);
        returnResult(album, info);

        // The upload is done once the backend stores an avatar path containing /uploads/.
        until(() -> user.avatar.contains("/uploads/"));
        // The avatar is stored as a full URL, so the backend root is cut off to get the key of the
        // uploaded bytes in its file map.
        byte[] uploaded = AppDriver.backend().files.get(user.avatar.substring(AppDriver.backend().root().length()));
        assertNotNull(uploaded);
        assertEquals(0xFF, uploaded[0] & 0xff); // the cropped picture, as a JPEG
    }

    @Test
    public void savedIdeasComeFromTheServerAndOneIsHeldAndOneDeleted() {
        IndexActivity home = home();
        BackendServer backend = AppDriver.backend();
        BackendServer.User user = backend.userByMobile(login(home));
        // Two ideas are favourited through the app's own request, and the test waits until the
        // backend counts both.
        favourite(home, 10102);
        favourite(home, 20305);
        until(() -> favourites(user) == 2);

        meTab(home).findViewById(R.id.rl_personal_idea).performClick();
        Activity ideas = AppDriver.next(home);
        ListView list = ideas.findViewById(R.id.listview);
        // Rows are counted by their delete button and only among rows laid out, so this wait also
        // covers layout.
        until(() -> rows(list, R.id.tv_idea_delete).size() == 2);

        // Rows are looked up by the idea's content rather than by their position.
        row(list, backend.ideas.get(20305).content).findViewById(R.id.tv_idea_lock).performClick();
        Dialog hold = ShadowDialog.getLatestDialog();
        ((EditText) hold.findViewById(R.id.dialog_idea_hold_talk)).setText("下周就做");
        hold.findViewById(R.id.dialog_idea_hold_sure).performClick();
        // Holding an idea creates a held-idea post of type 2 on the backend, carrying the typed
        // remark.
        until(() -> held(user, 20305) != null);
        assertEquals("下周就做", held(user, 20305).remark);
        // The held row's button changes its text to 已晒过.
        assertEquals("已晒过", text(row(list, backend.ideas.get(20305).content), R.id.tv_idea_lock));

        row(list, backend.ideas.get(10102).content).findViewById(R.id.tv_idea_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_dialog_affirm).performClick();
        // After the confirm dialog, the backend has one favourite left, a toast is shown, one row
        // remains, and that row is the held idea's.
        until(() -> favourites(user) == 1);
        AppDriver.settle();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list, R.id.tv_idea_delete).size());
        assertNotNull(row(list, backend.ideas.get(20305).content));
    }

    @Test
    public void aPublishedWorkIsStoredWithItsPicturesAndShownInTheFeed() throws Exception {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        // The idea is held straight through the app's client, skipping the ideas list; the JSON
        // names the idea and the remark that the feed shows later.
        OKClient.getInstance().holdIdea(home, "{\"IdeaID\":10103,\"Remark\":\"咖啡快闪\",\"EventID\":0}", IGNORE);
        until(() -> held(user, 10103) != null);
        BackendServer.Post lock = held(user, 10103);
        // Two pictures are in the media store, so the album shows two cells to check.
        devicePictures(picture("work-a.png"), picture("work-b.png"));

        // Type 2 and the held post's id are passed as extras, and the text box must then fill with
        // that idea's content.
        Activity publish = AppDriver.start(new Intent(home, PublishWorkActivity.class).putExtra("type", 2).putExtra("entityId", lock.id));
        EditText words = publish.findViewById(R.id.et_publish_content);
        until(() -> words.length() > 0);
        assertEquals(AppDriver.backend().ideas.get(10103).content, words.getText().toString());
        ((GridView) publish.findViewById(R.id.gv_publish_images)).getChildAt(0).findViewById(R.id.send_work_pic).performClick();
        AppDriver.settle();
        // Tapping the first cell of the image grid opened the album taken here.
        Activity album = AppDriver.next(publish);
        GridView pictures = album.findViewById(R.id.detail_gridview);
        pictures.getChildAt(0).findViewById(R.id.album_grid_check).performClick();
        pictures.getChildAt(1).findViewById(R.id.album_grid_check).performClick();
        // Both pictures are checked before the selection is finished.
        album.findViewById(R.id.album_checked_finish).performClick();
        returnResult(album, publish);
        // The grid then holds three cells: the two chosen pictures and one more.
        assertEquals(3, ((GridView) publish.findViewById(R.id.gv_publish_images)).getAdapter().getCount());
        words.append(" 周末试试");
        // The page's action button sends the work.
        publish.findViewById(R.id.tv_page_action).performClick();

        // The backend must store both pictures on the held post, and the screen must finish with
        // the success toast.
        until(() -> lock.images.size() == 2);
        until(publish::isFinishing);
        assertEquals(publish.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.button_zoom).performClick();
        AppDriver.settle();
        // The new work appears on the circle tab's first page with the user's name and a visible
        // picture; it is found by the remark given when the idea was held.
        until(() -> feedRow(home, "咖啡快闪") != null);
        View row = feedRow(home, "咖啡快闪");
        assertEquals(user.userName, text(row, R.id.breif_idea_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.breif_idea_image).getVisibility());
    }

    @Test
    public void helpPageComesFromTheServerAndFeedbackIsStoredThere() throws Exception {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        meTab(home).findViewById(R.id.rl_personal_help).performClick();
        Activity help = AppDriver.next(home);

        // The help screen loads article 1 from the backend, and the backend must serve that page
        // with the help title.
        String page = shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals(AppDriver.backend().root() + "articles/slide.aspx?id=1", page);
        assertTrue(served(page).contains("使用帮助"));

        EditText words = help.findViewById(R.id.et_feedback);
        // The user id in the feedback text ties it to this user.
        words.setText("希望能按城市推荐点子 " + user.id);
        help.findViewById(R.id.tv_feedback_btn).performClick();
        // The feedback is stored on the backend with its text and device value 1, and after the
        // success toast the box is emptied.
        until(() -> suggestion(user) != null);
        assertEquals("希望能按城市推荐点子 " + user.id, suggestion(user).content);
        assertEquals(1, suggestion(user).device);
        AppDriver.settle();
        assertEquals(help.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, words.length());
    }

    @Test
    public void emptyFeedbackIsRefusedByTheFormWithoutAskingTheServer() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        meTab(home).findViewById(R.id.rl_personal_help).performClick();
        Activity help = AppDriver.next(home);

        ((EditText) help.findViewById(R.id.et_feedback)).setText("  \n ");
        // Spaces and a newline alone count as empty, which gives a toast and no feedback on the
        // backend.
        help.findViewById(R.id.tv_feedback_btn).performClick();
        AppDriver.settle();

        assertEquals(help.getString(R.string.suggest_require_content), ShadowToast.getTextOfLatestToast());
        assertEquals(null, suggestion(user));
    }

    @Test
    public void aboutShowsTheVersionTheAgreementPageAndThatTheVersionIsTheNewest() throws Exception {
        IndexActivity home = home();
        assertEquals(null, ShadowDialog.getLatestDialog()); // same version on the server: no update offered at start
        meTab(home).findViewById(R.id.rl_personal_about).performClick();
        Activity about = AppDriver.next(home);
        // The about screen shows V2.3.10, the version the update test restores on the backend
        // afterwards.
        assertEquals("当前版本号：V2.3.10", text(about, R.id.versions_num));
        about.findViewById(R.id.about_agreement).performClick();
        Activity agreement = AppDriver.next(about);
        String page = shadowOf((WebView) agreement.findViewById(R.id.redirect_webview)).getLastLoadedUrl();
        // The agreement screen loads article 2 from the backend.
        assertEquals(AppDriver.backend().root() + "articles/slide.aspx?id=2", page);
        assertTrue(served(page).contains("用户协议"));

        // About opened again (the screen ignores a second tap within 500 ms)
        meTab(home).findViewById(R.id.rl_personal_about).performClick();
        about = AppDriver.next(home);
        // Checking for updates when the versions are equal only shows the newest-version toast.
        about.findViewById(R.id.versions_update).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(about.getString(R.string.versions_is_newest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHigherServerVersionOffersTheUpdateWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
        BackendServer backend = AppDriver.backend();
        // The backend now offers 2.3.11, one patch above 2.3.10; the finally block restores 2.3.10
        // so that the about test sees no offer at start.
        backend.setVersion(2, 3, 11, false);
        try {
            IndexActivity home = home();
            // The offer dialog appears by itself after start, without any tap.
            until(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(text(offer.findViewById(R.id.versions_update_dialog_hint), R.id.versions_update_dialog_hint).contains("V2.3.11"));
            // Taking the offer must end with an installer screen being started.
            offer.findViewById(R.id.versions_update_dialog_now).performClick();

            until(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer's file must hold exactly the APK bytes the backend serves.
            byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
            assertTrue(Arrays.equals(backend.files.get("download/creativebutton-2.3.11.apk"), apk));

            meTab(home).findViewById(R.id.rl_personal_about).performClick();
            Activity about = AppDriver.next(home);
            about.findViewById(R.id.versions_update).performClick();
            // Checking from the about screen must show a new dialog, not the first offer, carrying
            // the version hint.
            until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.versions_update_dialog_hint) != null
                    && ShadowDialog.getLatestDialog() != offer);
            assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.versions_update_dialog_hint),
                    R.id.versions_update_dialog_hint).contains("V2.3.11"));
        } finally {
            backend.setVersion(2, 3, 10, false);
        }
    }

    // ---- helpers ----

    /** The page the backend serves at the URL. */
    static String served(String url) throws Exception {
        // Opens the URL with plain java.net, outside the app's client, and decodes the whole body
        // as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The user's feedback, or null. */
    static BackendServer.Suggestion suggestion(BackendServer.User user) {
        // Returns the first stored suggestion whose user id matches, reading the list under the
        // backend's monitor.
        synchronized (AppDriver.backend()) {
            for (BackendServer.Suggestion s : AppDriver.backend().suggestions) {
                if (s.userId == user.id) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * The callback does nothing, for requests sent through the app's client where the test checks
     * the backend instead of the answer.
     */
    static final OKClient.RequestCallback IGNORE = new OKClient.RequestCallback() {
        public void Success(String result) {}
        public void MessageError(String err) {}
        public void Error() {}
        public void Invalid() {}
    };

    /** The row the feed (一起晒, the circle tab's first page) shows for the post with that remark, or null. */
    static View feedRow(IndexActivity home, String remark) {
        // The circle fragment may not exist yet, or its view may not be built, so each missing
        // step returns null and until() retries.
        Fragment circle = home.getSupportFragmentManager().findFragmentByTag("button_zoom");
        ViewPager pages = circle == null || circle.getView() == null ? null : (ViewPager) circle.getView().findViewById(R.id.circle_viewpager);
        if (pages == null || pages.getChildCount() == 0) {
            return null;
        }
        ListView feed = pages.getChildAt(0).findViewById(R.id.listview);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than taken from the list's children, so posts
            // not laid out on screen are found too; rows without a remark view are skipped.
            View row = feed.getAdapter().getView(i, null, feed);
            if (row != null && row.findViewById(R.id.breif_idea_remark) != null && remark.equals(text(row, R.id.breif_idea_remark))) {
                return row;
            }
        }
        return null;
    }

    /** Favourites an idea through the app's own call, as the idea page's heart does. */
    static void favourite(BaseActivity screen, int ideaId) {
        // The body names the idea by id with entity type 3.
        OKClient.getInstance().ideaFavs(screen, "{\"EntityType\":3,\"EntityID\":" + ideaId + "}", IGNORE);
    }

    static int favourites(BackendServer.User user) {
        // Counts the backend's favourites belonging to the user while holding its monitor; the
        // count is 0 when there are none.
        synchronized (AppDriver.backend()) {
            int n = 0;
            for (BackendServer.Mark f : AppDriver.backend().favs) {
                n += f.userId == user.id ? 1 : 0;
            }
            return n;
        }
    }

    /** The user's held idea (IdeaLock) of that idea, or null. */
    static BackendServer.Post held(BackendServer.User user, int ideaId) {
        synchronized (AppDriver.backend()) {
            for (BackendServer.Post p : AppDriver.backend().posts.values()) {
                // Held ideas are the posts of type 2, and the first one by this user for this idea
                // is returned.
                if (p.type == 2 && p.userId == user.id && p.ideaId == ideaId) {
                    return p;
                }
            }
            return null;
        }
    }

    /** The row of the saved idea with that content, or null. */
    static View row(ListView list, String content) {
        // Matching uses contains, so a row whose text has more around the idea content is still
        // found; only rows laid out now are searched.
        for (View row : rows(list, R.id.tv_idea_content)) {
            if (text(row, R.id.tv_idea_content).contains(content)) {
                return row;
            }
        }
        return null;
    }

    /** The list's rows (laid out now) that hold a view with the id, top to bottom. */
    static List<View> rows(ListView list, int id) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a view of that id are left out.
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** A small real picture, as a camera would have left it on the device. */
    static File picture(String name) throws Exception {
        // The file goes into the app's external pictures folder and replaces any earlier copy,
        // holding the bytes of the backend's image of the same name.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (InputStream in = new URL(AppDriver.backend().root() + "img/" + name).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Puts the pictures into the device's media store, all in the camera folder. */
    static void devicePictures(File... pictures) {
        // Registers the in-memory provider under the media store authority, then inserts one row
        // per file, each in bucket 1 named Camera with orientation 0.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (File picture : pictures) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
            row.put(MediaStore.Images.Media.BUCKET_ID, "1");
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.ORIENTATION, 0);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /** The device's media store as far as the albums read it: the image rows inserted, no thumbnails. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Holds the inserted rows in order; a row's _ID is its position counted from 1.
         */
        private final List<ContentValues> images = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With two inserts the ids are 1 and 2, and each returned URI ends with the same id.
            values.put(MediaStore.Images.Media._ID, images.size() + 1);
            images.add(values);
            return ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only the external images URI returns rows, and any other URI gets an empty cursor
            // with the asked columns; selection, arguments and order are ignored.
            for (ContentValues image : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : new ArrayList<ContentValues>()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column the row lacks comes back as null.
                    row[i] = image.get(columns[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No type is reported, and nothing is deleted or updated; rows change only through
            // insert.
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

    /** Hands the result a finished screen set to the screen that started it for a result. */
    static void returnResult(Activity finished, Activity caller) {
        // A screen that has not finished is checked first, so the helper never hands back a result
        // from a screen still open.
        assertTrue(finished.isFinishing());
        // The finished screen's own start intent identifies the request, and its result code and
        // data reach the caller as an activity result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.settle();
    }

    /** Opens the profile editor from the me tab's card and waits for the profile to load. */
    static Activity userInfo(IndexActivity home) {
        meTab(home).findViewById(R.id.ll_personal_go).performClick();
        Activity info = AppDriver.next(home);
        // The editor counts as loaded once the name field is non-empty.
        until(() -> text(info, R.id.user_info_name).length() > 0);
        return info;
    }

    /** Types the text into the simple dialog just shown and confirms it. */
    static Dialog affirm(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the one holding dialog_edit; it is returned so callers can
        // check that it stays open.
        EditText edit = dialog.findViewById(R.id.dialog_edit);
        edit.setText(value);
        dialog.findViewById(R.id.dialog_affirm).performClick();
        return dialog;
    }

    /** From the launcher through the splash and the first-run guide to the home screen. */
    static IndexActivity home() {
        Activity splash = AppDriver.launch();
        // The clock runs 2100 before the next screen is taken, so the splash must have moved on to
        // the guide by then.
        AppDriver.run(2100);
        Activity guide = AppDriver.next(splash);
        ViewPager pages = guide.findViewById(R.id.viewpage);
        // The pager jumps to the last guide page, and every page view with a click listener is
        // tapped to leave the guide.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        AppDriver.settle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                pages.getChildAt(i).performClick();
            }
        }
        IndexActivity home = AppDriver.next(guide);
        assertNotNull(home);
        return home;
    }

    /** Selects the "me" tab afresh (each selection builds a new card) and returns its view. */
    static View meTab(IndexActivity home) {
        // Tapping another tab first makes the me tab a new selection even when it is already open.
        home.findViewById(R.id.notice).performClick();
        home.findViewById(R.id.myself).performClick();
        AppDriver.settle();
        return home.getSupportFragmentManager().findFragmentByTag("myself").getView();
    }

    /** A new user logs in with a new phone number and its SMS code, from the me tab's login card. */
    static String login(IndexActivity home) {
        // Builds an 11-digit number: 139 followed by the counter padded to 8 digits, so 42 gives
        // 13900000042.
        String mobile = String.format("139%08d", NUMBERS.incrementAndGet());
        meTab(home).findViewById(R.id.ll_personal_go).performClick();
        Activity login = AppDriver.next(home);
        ((TextView) login.findViewById(R.id.tv_login_mobile_txt)).setText(mobile);
        login.findViewById(R.id.login_mobile_code_btn).performClick();
        AppDriver.settle();
        ((TextView) login.findViewById(R.id.tv_login_mobile_code)).setText(AppDriver.backend().lastPasscode(mobile));
        login.findViewById(R.id.tv_login_mobile_btn).performClick();
        // a new user is logged in, then offered to bind WeChat
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the screen peeked above, and that screen must be the
        // account-binding one.
        assertEquals(AccountBindActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppDriver.backend().userByMobile(mobile));
        return mobile;
    }

    /** Lets the app work, and its clock run (so that lists get laid out), until the condition holds or 10 s have passed. */
    static void until(BooleanSupplier done) {
        // Checks before each step and stops as soon as the condition holds; if it never does, it
        // returns quietly and the caller's assertions fail instead.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppDriver.run(100);
        }
    }

    static String text(Activity screen, int id) {
        // Searches the screen's whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Lets a caller pass a text view together with its own id; otherwise the view is looked up
        // below the root and must be a TextView.
        if (root.getId() == id) {
            return ((TextView) root).getText().toString();
        }
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
