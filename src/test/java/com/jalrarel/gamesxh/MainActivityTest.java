/*
 * Drives MainActivity under Robolectric and checks each job it offers the game: drawing, input,
 * timers, files, music, network and system queries. Before each test the external storage is
 * marked mounted and a fresh activity is created and shown, so every test starts after the
 * start-up event has been logged. Results are read back three ways: the "debug" log tag gathered
 * by events(), the activity's log field holding its latest message, and the bitmap and post count
 * of the Screen holder. Game coordinates are doubled on the bitmap, so a game point (x, y) is
 * checked at (2x, 2y).
 */
package com.jalrarel.gamesxh;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.jalrarel.gameky.R;
import display.ShadowScreenSurfaceView.Screen;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The jobs of MainActivity on a 640x960 screen (robolectric.properties), twice 320x480. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Kept so tests can move the activity through pause, stop and destroy after setup.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  /**
   * Storage is mounted before setup, since the first test expects the external folder to exist
   * once the activity is up; setup() runs the activity through create, start, resume and visible.
   */
  @Before
  public void start() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  /**
   * Returns the messages logged under the "debug" tag, oldest first; in these tests the list opens
   * with "appEvent 0 0 0".
   */
  private static List<String> events() {
    return ShadowLog.getLogsForTag("debug").stream().map(log -> log.msg).collect(Collectors.toList());
  }

  /**
   * The holder is the Screen of the shadowed SurfaceView, so its bitmap is the frame the activity
   * draws into; it stays null until a canvas is first locked.
   */
  private Bitmap screen() {
    return ((Screen) activity.holder).bitmap;
  }

  /**
   * Runs the action with a security manager that turns System.exit into a SecurityException
   * carrying the status, so the test JVM survives; checkPermission is overridden to allow
   * everything else, and the check passes only for status 0.
   */
  private static void assertExits(Runnable run) {
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission permission) {}
      @Override public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      run.run();
      fail("the process did not end");
    } catch (RuntimeException e) {
      // The exit may arrive wrapped inside another exception, such as one raised by the lifecycle
      // call, so the cause chain is walked until the SecurityException appears.
      Throwable cause = e;
      while (!(cause instanceof SecurityException)) {
        cause = cause.getCause();
      }
      assertEquals("exit 0", cause.getMessage());
    } finally {
      // Reset in finally so later tests run without the manager even when an assertion fails.
      System.setSecurityManager(null);
    }
  }

  @Test
  public void startCreatesTheScaledSurfaceAndSendsEvent0() {
    assertEquals(List.of("appEvent 0 0 0"), events());
    assertTrue(new File(Environment.getExternalStorageDirectory(), "iyunu/tlolsxh").isDirectory());
    // A fill from (100,100) to (110,110) covers bitmap pixels 200..220, so (210,210) is red and
    // (190,190) stays transparent 0.
    activity.fillRect(100, 100, 110, 110, Color.RED);
    assertEquals(Color.RED, screen().getPixel(210, 210));
    assertEquals(0, screen().getPixel(190, 190));
  }

  @Test
  public void pauseAndResumeSendEvents2And3ThroughAnalytics() {
    // Pausing clears bLockCanvas and posts one frame; resuming then logs event 3 after pause's
    // event 2.
    controller.pause();
    assertFalse(activity.bLockCanvas);
    assertEquals(1, ((Screen) activity.holder).posted);
    controller.resume();
    assertEquals(List.of("appEvent 0 0 0", "appEvent 2 0 0", "appEvent 3 0 0"), events());
  }

  @Test
  public void destroyOrTheGameSendsEvent1StopsMusicAndEndsTheProcess() {
    // Gives every media source a 100 ms duration and no preparation delay, so players can be
    // prepared and started.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    MediaPlayer player = activity.mediaPlay[activity.playMusic("music.ogg", 0)];
    // Pause, stop and destroy must end the process with status 0; before that, destroy logs event
    // 1, stops the music and clears its slot.
    assertExits(controller.pause().stop()::destroy);
    assertEquals("appEvent 1 0 0", activity.log);
    assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    assertNull(activity.mediaPlay[0]);
    // Cleared so the next check shows that rcvEvent(0, 0) logs event 1 by itself before exiting.
    activity.log = null;
    assertExits(() -> activity.rcvEvent(0, 0));
    assertEquals("appEvent 1 0 0", activity.log);
  }

  @Test
  public void touchSendsEvents6To8MappedInto320x480() {
    // Each row pairs a MotionEvent action with its event type; a touch at bitmap (200, 300) is
    // reported as (100, 150) in the 320x480 game space.
    int[][] actions = {{MotionEvent.ACTION_DOWN, 6}, {MotionEvent.ACTION_UP, 7}, {MotionEvent.ACTION_MOVE, 8}};
    for (int[] action : actions) {
      assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, action[0], 200, 300, 0)));
      assertEquals("appEvent " + action[1] + " 100 150", activity.log);
    }
    // Cancel is not handled, so onTouchEvent returns false.
    assertFalse(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 200, 300, 0)));
  }

  @Test
  public void keysSendEvents4And5WithTheMappedCode() {
    // Each row pairs an Android key with the code the game receives; key down logs event 4 and key
    // up event 5, with that code as first argument.
    int[][] keys = {{KeyEvent.KEYCODE_7, 7}, {KeyEvent.KEYCODE_DPAD_LEFT, 12},
        {KeyEvent.KEYCODE_MENU, 15}, {KeyEvent.KEYCODE_BACK, 16}};
    for (int[] key : keys) {
      assertTrue(activity.onKeyDown(key[0], new KeyEvent(KeyEvent.ACTION_DOWN, key[0])));
      assertEquals("appEvent 4 " + key[1] + " 0", activity.log);
      assertTrue(activity.onKeyUp(key[0], new KeyEvent(KeyEvent.ACTION_UP, key[0])));
      assertEquals("appEvent 5 " + key[1] + " 0", activity.log);
    }
    // An unmapped key such as A is refused and logs nothing, so log still holds the very same
    // string object.
    String last = activity.log;
    assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    assertSame(last, activity.log);
  }

  @Test
  public void picturesLoadDrawAClipFlippedAndFreeTheirSlot() {
    // Builds a 20x10 image whose left ten columns are red and right ten blue, encoded as PNG bytes
    // for loadMemPic.
    int[] pixels = new int[20 * 10];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = i % 20 < 10 ? Color.RED : Color.BLUE;
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(pixels, 20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    byte[] bytes = png.toByteArray();
    // The first free picture slot is 0.
    assertEquals(0, activity.loadMemPic(bytes, 0, bytes.length));
    // The arguments act as slot, destination x and y, source x and y, width, height and flag: the
    // second call copies source columns 5..14 to (0, 20), so game x 0..4 is red, 5..9 blue and 10
    // onward empty.
    activity.drawMemPic(0, 0, 0, 0, 0, 20, 10, 0);
    activity.drawMemPic(0, 0, 20, 5, 0, 10, 10, 0);
    // Flag 1 mirrors left to right: at (100, 100) blue now lies on the left, at bitmap (205, 210),
    // and red on the right, at (235, 210).
    activity.drawMemPic(0, 100, 100, 0, 0, 20, 10, 1);
    // For flag 3 only two points are checked: blue at the left edge and nothing at game x 125,
    // past the picture's 20 columns.
    activity.drawMemPic(0, 100, 200, 0, 0, 20, 10, 3);
    Bitmap screen = screen();
    assertEquals(Color.RED, screen.getPixel(5, 10));
    assertEquals(Color.BLUE, screen.getPixel(35, 10));
    assertEquals(Color.RED, screen.getPixel(5, 50));
    assertEquals(Color.BLUE, screen.getPixel(15, 50));
    assertEquals(0, screen.getPixel(25, 50));
    assertEquals(Color.BLUE, screen.getPixel(205, 210));
    assertEquals(Color.RED, screen.getPixel(235, 210));
    assertEquals(Color.BLUE, screen.getPixel(205, 410));
    assertEquals(0, screen.getPixel(250, 410));
    // Freeing returns 1 and makes slot 0 free again, so the next load reuses it.
    assertEquals(1, activity.freeMemPic(0));
    assertEquals(0, activity.loadMemPic(bytes, 0, bytes.length));
  }

  @Test
  public void drawingChangesTheScaledPixelsAndFlushPostsTheFrame() {
    Bitmap screen = screen();
    activity.fillRect(10, 10, 20, 20, Color.RED);
    // The outline from x 40 to 60 is drawn only along its edges: its left edge at bitmap x 80 is
    // green, while (100, 30), inside it, stays empty.
    activity.drawRect(40, 10, 60, 20, Color.GREEN);
    activity.drawLine(0, 50, 100, 50, Color.BLUE);
    activity.drawPoint(150, 150, Color.WHITE);
    assertEquals(Color.RED, screen.getPixel(30, 30));
    // at twice the scale, hairlines and points fall between pixels and cover them in part
    assertEquals(Color.GREEN, screen.getPixel(80, 30) | Color.BLACK);
    assertEquals(0, screen.getPixel(100, 30));
    assertEquals(Color.BLUE, screen.getPixel(100, 100) | Color.BLACK);
    assertEquals(Color.WHITE, screen.getPixel(300, 300) | Color.BLACK);
    Bitmap before = screen.copy(Bitmap.Config.ARGB_8888, false);
    // A frozen copy of the bitmap shows that empty text changes no pixel while a single glyph
    // does.
    activity.drawText("", 200, 100, Color.WHITE, 20);
    assertTrue(screen.sameAs(before));
    activity.drawText("W", 200, 100, Color.WHITE, 20);
    assertFalse(screen.sameAs(before));
    // A full 320x480 game frame, transparent except a 10x10 yellow block at columns 10..19 of rows
    // 200..209; game pixel (15, 205) lands at bitmap (30, 410).
    int[] text = new int[320 * 480];
    for (int row = 200; row < 210; row++) {
      Arrays.fill(text, row * 320 + 10, row * 320 + 20, Color.YELLOW);
    }
    activity.openPixText();
    activity.drawPixText(text);
    assertEquals(Color.YELLOW, screen.getPixel(30, 410));
    // Flushing posts exactly one frame, and the same bitmap keeps taking later drawing, as the
    // fill at (300, 400) shows at (610, 810).
    activity.flushScreen();
    assertEquals(1, ((Screen) activity.holder).posted);
    activity.fillRect(300, 400, 310, 410, Color.RED);
    assertEquals(Color.RED, screen.getPixel(610, 810));
  }

  @Test
  public void textInputConfirmsOrCancelsWithEvent11() {
    // Mode 1 shows the number field with initial text "12" and limit 4 and returns 1; appending
    // four digits leaves "1234".
    assertEquals(1, activity.showInput(1, "12", 4));
    EditText number = activity.findViewById(R.id.inputNumber);
    assertEquals(View.VISIBLE, number.getVisibility());
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.inputText).getVisibility());
    assertEquals(1, activity.inputState());
    number.append("3456");
    assertEquals("1234", number.getText().toString());
    // The left button confirms: event 11 with argument 0, the text kept for getInputText and
    // inputState back at 0; drawing works again afterwards.
    activity.findViewById(R.id.btnLeft).performClick();
    assertEquals("appEvent 11 0 0", activity.log);
    assertEquals("1234", activity.getInputText());
    assertEquals(0, activity.inputState());
    activity.fillRect(10, 10, 20, 20, Color.RED);
    assertEquals(Color.RED, screen().getPixel(30, 30));

    activity.showInput(0, "name", 10);
    EditText text = activity.findViewById(R.id.inputText);
    assertEquals(View.VISIBLE, text.getVisibility());
    // Mode 0 shows the text field, and the keyboard's Done action confirms as the left button
    // does.
    text.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("appEvent 11 0 0", activity.log);
    assertEquals("name", activity.getInputText());

    activity.showInput(0, "other", 10);
    // The right button cancels: event 11 with argument 1, and getInputText returns null.
    activity.findViewById(R.id.btnRight).performClick();
    assertEquals("appEvent 11 1 0", activity.log);
    assertNull(activity.getInputText());
  }

  @Test
  public void timersFireEvent9OnceUnlessCancelled() {
    // Timer ids count from 0, and cancelling a live timer returns 1.
    assertEquals(0, activity.createTimer(100));
    assertEquals(1, activity.createTimer(100));
    assertEquals(1, activity.cancelTimer(1));
    // Nothing fires before 100 ms; then only timer 0 fires, once, as event 9, and cancelling the
    // same timer again or an unknown id returns -1.
    ShadowLooper.idleMainLooper(99, MILLISECONDS);
    assertEquals(List.of("appEvent 0 0 0"), events());
    ShadowLooper.idleMainLooper(1000, MILLISECONDS);
    assertEquals(List.of("appEvent 0 0 0", "appEvent 9 0 0"), events());
    assertEquals(-1, activity.cancelTimer(1));
    assertEquals(-1, activity.cancelTimer(100));
    // After these 99 more creations no timer can be created, so the next call returns -1.
    for (int i = 1; i < 100; i++) {
      activity.createTimer(1000);
    }
    assertEquals(-1, activity.createTimer(1000));
  }

  @Test
  public void filesWriteReadSeekAndManageTheExternalFolder() {
    // A folder written with a backslash may lead the name, yet the checks below reach the file by
    // its bare name; mode 1 opens for writing, mode 0 for reading.
    int out = activity.openFile("dir\\save.dat", 1);
    assertEquals(10, activity.writeFile(out, "0123456789".getBytes(), 0, 10));
    assertEquals(1, activity.closeFile(out));
    assertTrue(activity.checkSdFile("save.dat"));
    assertEquals(10, activity.getSdFileSize("save.dat"));
    int in = activity.openFile("save.dat", 0);
    assertEquals(10, activity.fileSize(in));
    byte[] buffer = new byte[4];
    assertEquals(4, activity.readFile(in, buffer, 0, 4));
    assertArrayEquals("0123".getBytes(), buffer);
    // Origin 1 counts from the current position: 4 after the first read, plus 2 gives 6, so "67"
    // overwrites the first two bytes of "0123".
    assertEquals(1, activity.seekFile(in, 1, 2));
    assertEquals(2, activity.readFile(in, buffer, 0, 2));
    assertArrayEquals("6723".getBytes(), buffer);
    // Origin 0 counts from the start: position 1 yields "12".
    assertEquals(1, activity.seekFile(in, 0, 1));
    activity.readFile(in, buffer, 0, 2);
    assertArrayEquals("1223".getBytes(), buffer);
    // Origin 2 counts back from the end: 10 - 8 = 2 yields "2345" and leaves the position at 6.
    assertEquals(1, activity.seekFile(in, 2, 8));
    activity.readFile(in, buffer, 0, 4);
    assertArrayEquals("2345".getBytes(), buffer);
    // From 6, skipping 2 reaches 8, so a four-byte read returns only 2 and the next returns 0.
    assertEquals(1, activity.seekFile(in, 1, 2));
    assertEquals(2, activity.readFile(in, buffer, 0, 4));
    assertEquals(0, activity.readFile(in, buffer, 0, 4));
    assertEquals(1, activity.closeFile(in));

    assertEquals(1, activity.createFile("a\\new.dat"));
    assertEquals(1, activity.createDir("sub"));
    assertTrue(activity.checkSdFile("sub"));
    assertEquals(1, activity.renameFile("new.dat", "old.dat"));
    assertFalse(activity.checkSdFile("new.dat"));
    assertEquals(1, activity.delFile("old.dat"));
    assertFalse(activity.checkSdFile("old.dat"));

    // data.txt is read through the same handle calls, and its content is the packaged asset's
    // text.
    int asset = activity.openFile("data.txt", 0);
    byte[] packaged = new byte[activity.fileSize(asset)];
    activity.readFile(asset, packaged, 0, packaged.length);
    assertEquals("packaged asset\n", new String(packaged));
  }

  @Test
  public void fileJobsFailWithoutAFileOrStorage() {
    // A handle that cannot be opened is -1; a failed write or folder job returns 0.
    assertEquals(-1, activity.openFile("missing.dat", 0));
    assertEquals(0, activity.writeFile(-1, new byte[1], 0, 1));
    // A new activity is built after storage is marked removed, and every folder job on it fails.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    MainActivity removed = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertFalse(removed.checkSdFile("save.dat"));
    assertEquals(0, removed.createFile("save.dat"));
    assertEquals(0, removed.createDir("sub"));
    assertEquals(0, removed.renameFile("save.dat", "old.dat"));
    assertEquals(0, removed.delFile("save.dat"));
  }

  @Test
  public void musicSendsEvent10PerPlayAndHonoursItsCount() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    // Count 2 plays twice then frees its slot; count 0 repeats without end.
    int twice = activity.playMusic("music.ogg", 2);
    int ever = activity.playMusic("music.ogg", 0);
    MediaPlayer player = activity.mediaPlay[twice];
    MediaPlayer forever = activity.mediaPlay[ever];
    // After one 100 ms duration both players have started, logging event 10 with 0 and then 1, and
    // the twice-counted one still plays; after another its slot is null and the player ends in
    // END, while the endless one plays on.
    ShadowLooper.idleMainLooper(100, MILLISECONDS);
    assertEquals(List.of("appEvent 0 0 0", "appEvent 10 0 0", "appEvent 10 1 0"), events());
    assertTrue(player.isPlaying());
    ShadowLooper.idleMainLooper(100, MILLISECONDS);
    assertNull(activity.mediaPlay[twice]);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    assertTrue(forever.isPlaying());

    activity.pauseMusic(ever);
    assertFalse(forever.isPlaying());
    activity.resumeMusic(ever);
    assertTrue(forever.isPlaying());
    // Volume 0 reaches the playing player, checked as its left volume with tolerance 0.
    activity.setVolume(0);
    assertEquals(0, shadowOf(forever).getLeftVolume(), 0);
    activity.stopMusic(ever);
    assertNull(activity.mediaPlay[ever]);
    // A missing file gives -1 instead of a slot.
    assertEquals(-1, activity.playMusic("missing.ogg", 1));
  }

  @Test
  public void networkTalksToALoopbackServer() throws Exception {
    // Before any connection, reads and writes return -1.
    assertEquals(-1, activity.netRead(new byte[4], 4));
    assertEquals(-1, activity.netWrite(new byte[4], 4));
    // Port 0 picks a free loopback port, and try-with-resources closes the server.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      assertEquals(1, activity.netConnect("localhost", server.getLocalPort()));
      Socket peer = server.accept();
      // The length argument caps the bytes moved: only "pin" of "ping" is written, and only 2 of
      // the 4 bytes sent back are read.
      assertEquals(3, activity.netWrite("ping".getBytes(), 3));
      peer.getOutputStream().write("pong".getBytes());
      byte[] buffer = new byte[8];
      assertEquals(2, activity.netRead(buffer, 2));
      assertEquals("po", new String(buffer, 0, 2));
      // Once the activity disconnects, the peer's readAllBytes ends and returns exactly what was
      // sent.
      assertEquals(1, activity.netDisConnect());
      assertEquals("pin", new String(peer.getInputStream().readAllBytes()));
    }
    assertEquals("127.0.0.1", activity.netGetIp("localhost"));
  }

  @Test
  public void systemCallsAnswerFromTheDevice() {
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 8 << 20 bytes is 8 MiB, which memLeft reports as 8192 kilobytes.
    memory.availMem = 8 << 20;
    shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    assertEquals(8192, activity.memLeft());
    assertTrue(activity.memTotle() > 0);
    // Masking keeps the low 31 bits of the clock; getCurSTimer must match within 1000 ms and
    // getCurMTimer, in seconds, within 1.
    long now = System.currentTimeMillis() & Integer.MAX_VALUE;
    assertEquals(now, activity.getCurSTimer(), 1000);
    assertEquals(now / 1000, activity.getCurMTimer(), 1);
    // Each of 1000 samples must lie in 0..9999.
    for (int i = 0; i < 1000; i++) {
      int rand = activity.getRand();
      assertTrue(rand >= 0 && rand < 10000);
    }
    // The VIEW intent is captured by the shadow instead of opening anything.
    activity.openUrl("http://localhost/game");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://localhost/game", view.getDataString());
    assertEquals("default", activity.getUmChannel());
    // printDebug stores the text in log and logs it under "debug", right after the start-up event.
    activity.printDebug("hello");
    assertEquals("hello", activity.log);
    assertEquals("hello", events().get(1));
  }
}
