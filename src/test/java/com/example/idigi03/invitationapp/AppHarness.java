package com.example.idigi03.invitationapp;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.idigi03.invitationapp.stub.ApiServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the job tests: the app runs against a fresh server stand-in (stubs/server) on this
 * machine, to which the "invitation.api.url" setting points ApiClient.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final String ADMIN = "9000000001", ADMIN_PASSWORD = "admin123", DOORMAN = "9000000002";
    private static int port;
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServerAndApp() throws Exception {
        server = new ApiServer(ApiServer.defaultAccounts(), port);
        server.start(5000, true);
        port = server.getListeningPort();
        System.setProperty("invitation.api.url", server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Swaps the server for one that answers every call with an error status. */
    protected void failEveryCall() throws IOException {
        server.stop();
        server = new ApiServer(ApiServer.defaultAccounts(), port) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "");
            }
        };
        server.start(5000, true);
    }

    /** What a successful login stores. */
    protected void signIn(String mobile, String type) {
        app.getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE).edit()
                .putString("login", "YES").putString("mobile", mobile).putString("type", type).commit();
    }

    /** Calls the server stand-in directly, to set up what a test starts from. */
    protected JsonObject post(String path, String... namesAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < namesAndValues.length; i += 2) form.add(namesAndValues[i], namesAndValues[i + 1]);
        return post(path, form.build());
    }

    /** Marks the guest in with the OTP that a scan gives, as the OTP screen does. */
    protected void markIn(String code, String mobile) throws IOException {
        post("markin", "qrcode", code, "mobile", mobile, "otp", post("scan", "qrcode", code, "mobile", mobile).get("otp").getAsString());
    }

    protected JsonObject post(String path, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** A 4 x 4 PNG. */
    protected static final byte[] EVENT_IMAGE;
    static {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        EVENT_IMAGE = png.toByteArray();
    }

    /** One field of each row of a list answer. */
    protected static List<String> values(JsonObject answer, String field) {
        List<String> values = new ArrayList<>();
        if (answer.has("data")) for (JsonElement row : answer.getAsJsonArray("data")) values.add(row.getAsJsonObject().get(field).getAsString());
        return values;
    }

    /** Adds an event with a small image, as the create screen does; returns its id. */
    protected String addEvent(String name, String city, String state) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("mobile", ADMIN)
                .addFormDataPart("profile_img", "event.png", RequestBody.create(MediaType.parse("image/*"), EVENT_IMAGE));
        String[] fields = {"event_name", name, "chief_guest", "Chief", "about_event", "About", "event_date", "24-12-2026",
                "event_time", "7:00PM", "address", "Hall", "city", city, "state", state, "pincode", "110001", "remarks", "None"};
        for (int i = 0; i < fields.length; i += 2) form.addFormDataPart(fields[i], fields[i + 1]);
        post("addevent", form.build());
        return values(post("eventlist", "keyword", name), "id").get(0);
    }

    /**
     * Runs the main looper, where Retrofit and Picasso post their answers, and the clock (Picasso
     * batches its results) until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the failed call's toast, checks the screen's spinner is hidden, then clears the toasts. */
    protected static void waitForFailure(Activity screen, int spinner) throws InterruptedException {
        waitForToast("Something went wrong");
        assertFalse(shown(screen, spinner));
        ShadowToast.reset();
    }

    protected Intent waitForStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Lays the list out so its rows are bound, and finds a view of one row. */
    protected static View cell(Activity screen, int list, int position, int id) {
        RecyclerView recycler = screen.findViewById(list);
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        recycler.measure(size, size);
        recycler.layout(0, 0, 2000, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A view of every row: its text, or the drawable its background was made from. */
    protected static List<Object> cells(Activity screen, int list, int id) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount(); i++) {
            View cell = cell(screen, list, i, id);
            cells.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : shadowOf(cell.getBackground()).getCreatedFromResId());
        }
        return cells;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
