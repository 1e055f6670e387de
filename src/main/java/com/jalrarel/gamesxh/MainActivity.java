/*
 * Hosts a game whose logic lives in the native library loaded as "cgame", turning Android
 * lifecycle, touch, key, timer, sound and text-input activity into numbered events passed to
 * appEvent. It also offers int-based helpers for drawing, bitmaps, sound, timers, sockets and
 * files. Each helper hands out or takes an index into fixed slot arrays rather than an object.
 * Drawing targets the shared canvas field, which flushScreen or surfaceCreated locks and scales so
 * that callers work in 320x480 design coordinates on any display. Draw calls only land between one
 * lock and the next post.
 */
package com.jalrarel.gamesxh;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarel.gameky.R;
import com.jalrarel.gamesxh.update.UpdateChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class MainActivity extends Activity 
{
	/**
	 * Native entry point that receives every event this activity sends: 0 first surface, 1
	 * destroy, 2 pause, 3 resume, 4/5 key down/up, 6/7/8 touch down/up/move, 9 timer fired, 10
	 * track finished, 11 text input closed.
	 */
	native public int appEvent(int event,int param0,int param1);
    static
    {
        System.loadLibrary("cgame");
    }
    public void sendEvent(int event,int param0,int param1)
    {
    	appEvent(event,param0,param1);
    }
    /**
     * Reads the manifest meta-data string UMENG_CHANNEL. If the lookup throws, for example when
     * the application has no meta-data bundle, the default string is returned instead.
     */
    public String getUmChannel()
    {
		String value = "UNKNOEW";
		try 
        {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			value = applicationInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
    }
	int pauseCnt = 0;
	boolean bFirst = true;
	/**
	 * Fixed design resolution. Touch input is divided by scaleW/scaleH and the canvas is
	 * multiplied by them, so all game coordinates stay in this 320x480 space.
	 */
	final int screenW = 320;
	final int screenH = 480;
	final String gameName = "tlolsxh";
	int realScreenW = 0;
	int realScreenH = 0;
	float scaleW = 0;
	float scaleH = 0;
	Canvas canvas = null;
	Panel pan = null;
	SurfaceHolder holder = null;
	/**
	 * Slot count for timers and music players. File slots use twice as many, split into even read
	 * slots and odd write slots.
	 */
	final int pubSize = 100;
	final int bmpTotle = 500;
	/**
	 * Bitmap slots. A null entry marks a free slot, and the slot index is the handle returned by
	 * loadMemPic.
	 */
	Bitmap[] bitmap = new Bitmap[bmpTotle];
	Handler[] timer = new Handler[pubSize];
	Runnable[] timerTask = new Runnable[pubSize];
	int[] timerLenght = new int[pubSize];
	boolean[] timerState = new boolean[pubSize];
	Object[] fileHandle = new Object[pubSize * 2];
	boolean[] fileOnSd = new boolean[pubSize * 2];
	boolean[] fileState = new boolean[pubSize * 2];
	long[] curFileOffset = new long[pubSize * 2];
	String[] fileName = new String[pubSize * 2];
	MediaPlayer[] mediaPlay = new MediaPlayer[pubSize];
	int[] playTimes = new int[pubSize];
	Bitmap pixText = null;
	/**
	 * True while the canvas field is locked on the surface holder. Every path that posts the frame
	 * clears it, so unlockCanvasAndPost is not called twice on one lock.
	 */
	boolean bLockCanvas = false;
	String inputStr = null;
	boolean inputState = false;
	EditText input = null;
	Socket socket = null;
	String log = null;
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
       
        UmengUpdateAgent.setUpdateOnlyWifi(false);// 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
    	UmengUpdateAgent.update(this);
    	
    	//com.jalrarel.gamesxh.update包中存放的是自定义升级模块内容
    	UpdateChecker updata=new UpdateChecker(MainActivity.this);//自定义的自动更新模块
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pan = new Panel(this);
        setContentView(pan);
        holder = pan.getHolder();
        
        // Example: a 720x1280 display gives scaleW 2.25 and scaleH about 2.667, which stretches
        // the 320x480 design to fill it.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        realScreenW = wm.getDefaultDisplay().getWidth();
        realScreenH = wm.getDefaultDisplay().getHeight(); 
        
        // Writable files live in a per-game folder on external storage. When storage is not
        // mounted, sdPath stays null and the file helpers that check it return failure.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	sdPath = Environment.getExternalStorageDirectory() + "/"+"iyunu"+"/" + gameName + "/";
        	createSdPath(sdPath);
        }
        else
        	sdPath = null;
        
        scaleW = (float)realScreenW / screenW;
        scaleH = (float)realScreenH / screenH;
        
        for (int i = 0; i < pubSize; i++)
        {
        	timerState[i] = false;
        }
        for (int i = 0; i < pubSize * 2; i++)
        {
        	fileState[i] = false;
        	curFileOffset[i] = 0;
        }
        for (int i = 0; i < pubSize; i++)
        {
        	mediaPlay[i] = null;
        	playTimes[i] = 0;
        }
    }
	/**
	 * Returns true if the directory already exists or mkdirs created it. Missing parent folders
	 * are created as well.
	 */
	public boolean createSdPath(String path)
	{
		boolean bOk =true;
    	File f = new File(path);
    	if (!f.exists())
    	{
    		bOk = f.mkdirs();	
    	}
    	return bOk;
    }
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Tells the native side first, then stops every player, and System.exit ends the whole
		// process.
		sendEvent(1,0,0);
		for (int i = 0; i < pubSize; i++)
        {
			if (mediaPlay[i] != null)
			{
				mediaPlay[i].stop();
				mediaPlay[i] = null;
	        	playTimes[i] = 0;
	        }
        }
		System.exit(0);
	}
	/**
	 * Event 0 from the caller runs onDestroy directly, which ends the process through System.exit.
	 */
	public void rcvEvent(int event,int param)
	{
		switch(event)
		{
			case 0:
				this.onDestroy();
				break;
		}
	}
	@Override
	protected void onPause()
	{
    	super.onPause();
    	MobclickAgent.onPause(this);
    	pauseCnt++;
    	sendEvent(2,0,0);
    	// Posts any locked frame so the surface is not left locked while the activity is paused.
    	if (bLockCanvas)
    	{
    		holder.unlockCanvasAndPost(canvas);
		    bLockCanvas = false;
    	}
	}
	@Override
	protected void onResume()
	{
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// pauseCnt keeps event 3 tied to an earlier pause, so the resume that follows onCreate
    	// sends nothing.
    	if (pauseCnt > 0)
    	{
    		sendEvent(3,0,0);
    		--pauseCnt;
    	}
	}
    @Override
    public boolean onTouchEvent(MotionEvent event)
	{
	    int iAction = event.getAction();
	    int nPosX = (int)event.getX();
	    int nPosY = (int)event.getY();
	    // Converts screen pixels to design coordinates. On a 720x1280 display a touch at (360,
	    // 640) becomes (160, 240).
	    nPosX = (int)(nPosX / scaleW);
	    nPosY = (int)(nPosY / scaleH);
	    boolean bOK = true;
	    
	    if (iAction == MotionEvent.ACTION_DOWN)
	    {
	    	sendEvent(6,nPosX,nPosY);
	    }
	    else if(iAction == MotionEvent.ACTION_UP)
	    {
	    	sendEvent(7,nPosX,nPosY);
	    }
	    else if(iAction == MotionEvent.ACTION_MOVE)
	    {
	    	sendEvent(8,nPosX,nPosY);
	    }
	    else
	    {
	    	// Other actions, such as cancel or extra pointers, are reported as not handled.
	    	bOK = false;
	    }
	    return bOK;
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	return onKey(0, keyCode, event);
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
    	return onKey(1, keyCode, event);
	}
    /**
     * Maps Android key codes to game codes and sends event 4 for down or 5 for up. Digits 0-9 map
     * to 0-9, and DPAD up..right (19..22) map to 10..13. Star and pound stay 17 and 18, volume
     * up/down (24, 25) become 10 and 11, home becomes 19, menu 15 and back 16. Soft left/right (1,
     * 2) become 15 and 16. Unmapped keys return false, so the system handles them.
     */
    private boolean onKey(int e,int keyCode, KeyEvent event)
    {
		int code = -1;
    	if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
        {
            code = keyCode - KeyEvent.KEYCODE_0;
        }
    	else if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            code = keyCode - KeyEvent.KEYCODE_DPAD_UP + 10;
        }
        else if (keyCode == KeyEvent.KEYCODE_STAR || keyCode==KeyEvent.KEYCODE_POUND)
        {
            code = keyCode;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            code = keyCode - 14;
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
        	code = 19;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
                code = 15;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
                code = 16;
        }
        else if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT)
        {
                code = keyCode + 14;
        }
        
        if (code > -1)
        {
            sendEvent(e + 4, code,0);
        }

        return code > -1;
    }
    /**
     * Linear search by reference. Passing null finds the first free slot, and -1 means no match.
     */
    private int getPicIndex(Bitmap bmp)
	{
		int i;
		for (i = 0; i < bmpTotle; i++)
		{
			if (bitmap[i] == bmp)
			{
				return i;
			}
		}
		return -1;
	}
    /**
     * Decodes an encoded image from a byte range into the first free bitmap slot and returns that
     * slot index.
     */
    public int loadMemPic(byte[] memPic, int offset, int lenght)
	{
		int i = getPicIndex(null);
		
		Bitmap bmp = BitmapFactory.decodeByteArray(memPic, offset, lenght);
		bitmap[i] = bmp;
		
		return i;
	}
    /**
     * Copies the cw x ch region at (cx, cy) of the bitmap to (x, y) without resizing. trans 1
     * mirrors it left-right, 2 flips it top-bottom, and 3 does both, which is a 180 degree turn.
     * Each flip scales the canvas about the destination centre. restoreToCount then undoes it, so
     * later draws are not flipped.
     */
    public void drawMemPic(int bitmapIndex, int x, int y, int cx, int cy, int cw, int ch, int trans)
	{
		try
		{
			Rect rsrc= new Rect(cx, cy, cx+cw, cy+ch);
			RectF rdst=new RectF(x, y, x+cw, y+ch);
			Paint pt = new Paint();
			
			int save = 0;
			if (trans == 1)
			{
				save = canvas.save();
				canvas.scale(-1, 1, x + cw / 2, y + ch / 2);
			}
			else if (trans == 2)
			{
				save = canvas.save();
				canvas.scale(1, -1, x + cw / 2, y + ch / 2);
			}
			else if (trans == 3)
			{
				save = canvas.save();
				canvas.scale(-1, -1, x + cw / 2, y + ch / 2);
			}

			canvas.drawBitmap(bitmap[bitmapIndex], rsrc, rdst, pt);
			if (trans == 1 || trans == 2 || trans == 3)
			{
				canvas.restoreToCount(save);
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    /**
     * Returns 1 only when a live bitmap was recycled and its slot freed. An empty slot or a bad
     * index throws into the catch and returns 0.
     */
    public int freeMemPic(int index)
	{
		int i = 0;
		try
		{
			if (bitmap[index].isRecycled() == false)
			{
				bitmap[index].recycle();
				bitmap[index]=null;
				i = 1;
			}
		}catch(Exception e)
		{
			
		}
		return i;
	}
    public int openInput()
	{
		return 1;
	}
	/**
	 * Replaces the game surface with the input layout. Type 1 shows the numeric field and any
	 * other type shows the text field. max caps the length. The locked frame is posted first,
	 * because the surface is about to go away. inputState makes flushScreen skip locking until
	 * surfaceCreated clears it again.
	 */
	public int showInput(int type, String initText, int max)
	{
		EditText textNumb, textChar;
		inputStr = null;
		if((bLockCanvas) == true)
		{
			holder.unlockCanvasAndPost(canvas);
			bLockCanvas = false;
		}
		
		setContentView(R.layout.activity_main);
		textNumb = findViewById(R.id.inputNumber);
		textChar = findViewById(R.id.inputText);
		
		if(type == 1)
		{
			input = textNumb;
			textNumb.setVisibility(View.VISIBLE);
			textChar.setVisibility(View.INVISIBLE);
		}
		else
		{
			input = textChar;
			textNumb.setVisibility(View.INVISIBLE);
			textChar.setVisibility(View.VISIBLE);
		}
		
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
		input.setText(initText);
		input.setFocusable(true);
		input.requestFocus();
		input.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean bOK = false;
				int code = event != null ? event.getKeyCode() : 0;
				// Any IME action other than none, or the Enter key, confirms the text.
				if(actionId != EditorInfo.IME_ACTION_NONE || code == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager inputMng =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        if (inputMng != null)
			        {
			        	inputMng.hideSoftInputFromWindow(v.getWindowToken(),0);
			        }
			        inputOk(v);
					bOK = true;
				}
				return bOK;
			}
		});
		
		inputState = true;
        InputMethodManager inputMng =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMng != null)
        {
        	inputMng.showSoftInput(input,InputMethodManager.SHOW_FORCED);
        }

		return 1;
	}
	/**
	 * Saves the entered text for getInputText, puts the game surface back and sends event 11 with
	 * 0 for confirm. inputCancel sends 1 instead and keeps inputStr null.
	 */
	public void inputOk(View v)
	{
		inputStr = input.getText().toString();
		setContentView(pan);
		sendEvent(11, 0,0);
	}
	public void inputCancel(View v)
	{
		setContentView(pan);
		sendEvent(11, 1,0);
	}
	public int hideInput()
	{
		return 1;
	}
	public int inputState()
	{
		int nOK = 0;
		if(inputState == true)
		{
			nOK = 1;
		}
		return nOK;
	}
	public String getInputText()
	{
		return inputStr;
	}
	/**
	 * Alpha in color is dropped, since Color.rgb builds an opaque colour. Adding size - 2 to y
	 * moves the baseline down, so y acts roughly as the top of the text.
	 */
	public void drawText(String str, int x, int y, int color, int size)
	{
		if (str.length() > 0)
		{
			Paint pt = new Paint();
			pt.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			pt.setTextSize(size);
			if (canvas != null)
			{
				canvas.drawText(str, x, y + size - 2, pt);
			}
		}
	}
	public int openPixText()
	{
		// Full design-size buffer. drawPixText needs at least 320*480 = 153600 ARGB ints, read row
		// by row with a stride of screenW.
		pixText = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		return 1;
	}
	public void drawPixText(int[] pixels)
	{
		if(canvas != null && pixText != null)
		{
			pixText.setPixels(pixels, 0, screenW, 0, 0, screenW, screenH);
			Paint pt = new Paint();
			canvas.drawBitmap(pixText,new Rect(0,0,screenW,screenH),new RectF(0,0,screenW,screenH),pt);	
		}
	}
	public void drawPoint(int x, int y, int color)
	{
		if (canvas != null)
		{
			Paint pt = new Paint();
			pt.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			canvas.drawPoint(x, y, pt);
		}
	}
	public void drawLine(int left, int up, int right, int down, int color)
	{
		if (canvas != null)
		{
			Paint pt = new Paint();
			pt.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			canvas.drawLine(left, up, right, down, pt);
		}
	}
	public void drawRect(int left, int up, int right, int down, int color)
	{
		if (canvas != null)
		{
			Paint pt = new Paint();
			pt.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			pt.setStyle(Paint.Style.STROKE);
			Rect rct = new Rect(left, up, right, down);
			canvas.drawRect(rct, pt);
		}
	}
	public void fillRect(int left, int up, int right, int down, int color)
	{
		if (canvas != null)
		{	
			Paint pt = new Paint();
			pt.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			pt.setStyle(Paint.Style.FILL);
			// The rectangle grows by one pixel on each side. For example, (10,10,20,20) fills
			// (9,9,21,21).
			Rect rct = new Rect(left - 1, up - 1, right + 1, down + 1);
			try {
				canvas.drawRect(rct, pt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private int getMusicIndex(MediaPlayer mp)
	{
		int i;
		for (i = 0; i < pubSize; i++)
		{
			if (mp == mediaPlay[i])
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Applies the same value to the left and right channels of every active player.
	 */
	int setVolume(int volume)
	{
		for (int i = 0; i < pubSize; i++)
		{
			if (mediaPlay[i] != null)
			{
				mediaPlay[i].setVolume(volume, volume);
			}
		}
		return 1;
	}
	/**
	 * path is an asset path. The track goes into the first free player slot, and times is stored
	 * for the completion handler. Returns the slot index, or -1 if all 100 slots are busy or
	 * loading fails. On failure the player is released and the slot freed.
	 */
	int playMusic(String path, int times)
	{
		int index = -1;
		for (int i = 0; i < pubSize; i++)
		{
			if (mediaPlay[i] == null)
			{
				index = i;
				break;
			}
		}
		
		if (index >= 0)
		{
			mediaPlay[index] = new MediaPlayer();
			playTimes[index] = times;
			mediaPlay[index].setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					int index = getMusicIndex(mp);
					if (index >= 0)
					{
						sendEvent(10, index, 0);
						// playTimes counts the remaining plays: 0 repeats forever, values above 1
						// count down, and 1 stops the track. Event 10 reports each completion with
						// the slot index.
						if (playTimes[index] > 1)
						{
							--playTimes[index];
							mp.start();
						}
						else if (playTimes[index] == 0)
						{
							mp.start();
						}
						else
						{
							// Releases the player and frees the slot, so a later playMusic can
							// reuse this index.
							stopMusic(index);
						}
					}
				}
			});
			try
			{
				AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
				mediaPlay[index].setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());  
				fileDescriptor.close();
				mediaPlay[index].prepare();
				mediaPlay[index].start();
			}
			catch(Exception e)
			{
				mediaPlay[index].release();
				mediaPlay[index] = null;
				index = -1;
			}
		}
		
		return index;
	}
	void stopMusic(int handle)
	{
		if (mediaPlay[handle] != null)
		{
			mediaPlay[handle].stop();
			mediaPlay[handle].release();
			mediaPlay[handle] = null;
		}
	}
	void pauseMusic(int handle)
	{
		if (mediaPlay[handle] != null)
		{
			mediaPlay[handle].pause();
		}
	}
	void resumeMusic(int handle)
	{
		if (mediaPlay[handle] != null)
		{
			mediaPlay[handle].start();
		}
	}
    /**
     * An open socket is shut down first, and a new one connects only if that shutdown returned 1.
     * The connect timeout is 20000 ms. Returns 1 once connected, otherwise 0.
     */
    public int netConnect(String ip,int port)
    {
    	int bOk = 0;
    	if (socket == null || socket.isClosed() || netDisConnect() != 0)
    	{
	    	try
	    	{
	    		socket = new Socket();
	    		SocketAddress sockAddr = new InetSocketAddress(ip, port);
	    		socket.connect(sockAddr, 20000);
	    		bOk = 1;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
		return bOk;
    }
    public int netRead(byte[] buff,int size)
    {
    	int sizeRead = -1;
    	if (socket != null)
    	{
    		sizeRead = -2;
    		try
    		{
	    		InputStream in = socket.getInputStream();
				// Reads up to size bytes. Returns -1 with no socket, -2 on error, and -1 from
				// read() at end of stream.
				sizeRead = in.read(buff, 0, size);
    		}
    		catch (Exception e)
    		{
				
			}
    	}
    	return sizeRead;
    }
    /**
     * Returns size after writing the whole range, -2 if the stream throws, or -1 with no socket.
     */
    public int netWrite(byte[] buff,int size)
    {
    	int sizeWrite = -1;
    	if (socket != null)
    	{
    		try
    		{
    			OutputStream out = socket.getOutputStream();
				out.write(buff, 0, size);
				sizeWrite = size;
			} 
    		catch (Exception e)
			{
				sizeWrite = -2;
			}
    	}
    	return sizeWrite;
    }
    /**
     * Shuts down both directions, then closes. The field keeps the closed socket, which
     * netConnect's isClosed check accepts. Returns 1 on success and 0 with no socket or on error.
     */
    public int netDisConnect()
    {
    	int nOK = 0;
    	if (socket != null)
    	{
			try
			{
				socket.shutdownInput();
	    		socket.shutdownOutput();
				socket.close();
				nOK = 1;
			} 
    		catch (Exception e)
			{
				
			}
    	}
    	return nOK;
    }
    /**
     * Resolves a host name to its address text, or returns null on failure.
     */
    public String netGetIp(String dns)
    {
    	String ip = null;
    	try 
    	{
			InetAddress address = InetAddress.getByName(dns);
			ip = address.getHostAddress();
    	} 
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    	return ip;
    }
    /**
     * Ends one frame: it posts the previous locked canvas and then locks a new full-screen one.
     * The draw helpers write into that canvas until the next call. The canvas is pre-scaled so
     * design coordinates map to the display.
     */
    public void flushScreen()
    {
    	if (inputState() != 1)
    	{
    		if((bLockCanvas) == true)
    		{
    			holder.unlockCanvasAndPost(canvas);
    		    bLockCanvas = false;
    		}
    		canvas = holder.lockCanvas(new Rect(0, 0, realScreenW, realScreenH));
    		if(canvas != null){
    	    	bLockCanvas = true;
    			canvas.scale(scaleW, scaleH);
    		}
    	}
    }
    public int memLeft()
    {
    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Available memory in kilobytes.
		return (int)(mi.availMem / 1024);
    }
    /**
     * Parses the first /proc/meminfo line. For "MemTotal:  2048000 kB" it keeps the text between
     * ':' and the first 'k', trims it, and returns 2048000.
     */
    public int memTotle()
    {
    	String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path), 8);
			String line = br.readLine();			
			if (line != null) {
				content = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		int begin = content.indexOf(':');
		int end = content.indexOf('k');
		content = content.substring(begin + 1, end).trim();
		return Integer.parseInt(content);
    }
    public int getCurSTimer()
    {
    	long timer = System.currentTimeMillis();
    	// Clearing the low 31 bits and subtracting keeps only those bits, so the result is the
    	// millisecond clock modulo 2^31. That always fits a non-negative int.
    	return ((int)(timer - (timer >> 31 << 31)));
    }
    public int getCurMTimer()
    {
    	return getCurSTimer() / 1000;
    }
    /**
     * Finds the slot owning the runnable that fired and sends event 9 with that slot index.
     */
    private void onTimer(Runnable task)
	{
    	for (int i = 0; i < pubSize; i++)
    	{
			if(task == timerTask[i])
			{
				sendEvent(9, i, 0);
				break;
			}
		}
	}
	/**
	 * Posts a one-shot callback after lenght ms in the first free slot and returns that index, or
	 * -1 if all 100 are in use. The callback does not repost or free the slot. timerState stays
	 * true until cancelTimer, so each timer must be cancelled before its slot can be reused.
	 */
	public int createTimer(int lenght)
	{
		int i;
		for (i = 0; i < pubSize; i++)
		{
			if (timerState[i] == false)
			{
				break;
			}
		}
		int nOK = i;
		if(nOK == pubSize)
		{
			nOK = -1;
		}
		else
		{
			Handler handle = new Handler();
			timer[i] = handle;
			Runnable task = new Runnable()
			{
				public void run()
				{
					onTimer(this);
				}
			};
			timerTask[i] = task;
			timerState[i] = true;
			timerLenght[i] = lenght;
			handle.postDelayed(task, lenght);
		}
		return nOK;
	}
	/**
	 * Returns the index after removing any pending callback and freeing the slot. Returns -1 for
	 * an out-of-range or already free slot.
	 */
	public int cancelTimer(int index)
	{
		int nOK = index;
		if(index < 0 || index >= pubSize || timerState[index] == false)
		{
			nOK = -1;
		}
		else
		{
			timer[index].removeCallbacks(timerTask[index]);
			timerState[index] = false;
			timer[index] = null;
		}
		return nOK;
	}
	private String sdPath = null;
	public boolean checkSdFile(String name)
	{
		if(sdPath == null)
		{
			return false;
		}
		return new File(sdPath + name).exists();
	}
	/**
	 * The name is joined straight onto sdPath. A missing file gives length 0.
	 */
	public int getSdFileSize(String name)
	{
		return (int)new File(sdPath + name).length();
	}
	/**
	 * Only the last path segment is used, so every file lands directly in sdPath. Returns 1 if the
	 * file exists afterwards.
	 */
	public int createFile(String path)
	{
		int i = 0;
		if(sdPath != null)
		{
			path = path.replace('\\', '/');
			String name = getPathName(path, "/");
			String newPath = sdPath + name;
			File f = new File(newPath);
			if(f.exists())
			{
				i = 1;
			}
			else
			{
				try
				{
					if(f.createNewFile() == true)
					{
						i = 1;
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}
		return i;
	}
	/**
	 * Returns 1 when the file was deleted or was already absent, and 0 without storage or if the
	 * delete fails.
	 */
	public int delFile(String path)
	{
		int i = 0;
		if(sdPath != null)
		{
			path = path.replace('\\', '/');
			String name = getPathName(path, "/");
			String newPath = sdPath + name;
			File saveFile = new File(newPath);
			if(saveFile.exists())
			{
				try
				{
					if(saveFile.delete() == true)
					{
						i = 1;
					}
				}
				catch(Exception e)
				{
					
				}
			}
			else
			{
				i = 1;
			}
		}
		return i;
	}
	public int createDir(String path)
	{
		int i = 0;
		if(sdPath != null)
		{
			path = path.replace('\\', '/');
			String name = getPathName(path, "/");
			String newPath = sdPath + name;
		    if(createSdPath(newPath) == true)
		    {
		    	i = 1;
		    }
		}
		return i;
	}
	/**
	 * Turns a seek request into a forward skip count from the current position. Origin 0 is
	 * absolute, and a negative target skips 0. Origin 1 is relative and returns before the reopen
	 * step. Any other origin counts back from the bytes available() reports. A negative result
	 * reopens the stream at offset 0 and adds back the old offset. Example: at 500, seeking
	 * absolute 200 gives -300, the stream is reopened, and the method returns 200.
	 */
	private long getPos(int origin,long offsetLow,InputStream in,int handle)
	{
		if (origin == 0)
		{
			if (offsetLow < 0)
			{
				return 0;
			}
			offsetLow -= curFileOffset[handle];
		}
		else if (origin == 1)
		{
			return offsetLow;
		}
		else
		{
			try
			{
				offsetLow = in.available() - offsetLow;
			}
			catch(Exception e)
			{
				return 0;
			}
		}
		
		// Seeking backwards: reopen the stream and skip from its start
		if (offsetLow < 0)
		{
			closeFile(handle);
			AssetManager mngr = getAssets();
			String path = fileName[handle];
			try
			{
				Object file;
				if(!fileOnSd[handle])
				{
					file = mngr.open(path);
					
				}
				else
				{
					File f = new File(sdPath + path);
					file = new FileInputStream(f);
				}
				long curOffset = curFileOffset[handle];
				fileHandle[handle] = file;
				curFileOffset[handle] = 0;
				fileState[handle] = true;
				offsetLow += curOffset;
			}
			catch(Exception e)
			{
				offsetLow = 0;
			}
		}
		
		return offsetLow;
	}
	private void addCurPos(int fileIndex,long offset)
	{
		curFileOffset[fileIndex] += offset;
	}
	public int seekFile(int fileIndex, int origin, int offsetLow)
	{
		int nOK = 0;
		if(fileIndex % 2 == 0)
		{
			InputStream in = (InputStream)fileHandle[fileIndex];
			// getPos may close this slot and store a new stream in it, so the handle is read again
			// before skipping.
			long pos = getPos(origin, offsetLow, in, fileIndex);
			in = (InputStream)fileHandle[fileIndex];
			try
			{
				// Succeeds only if skip advanced the full amount. Only then is the tracked offset
				// moved.
				long off = in.skip(pos);
				if(pos != off)
				{
					nOK = 0;
				}
				else
				{
					nOK = 1;
					addCurPos(fileIndex,pos);
				}
			}
			catch(Exception e)
			{
				
			}
		}
		return nOK;
	}
	/**
	 * The separator is a regex for String.split. "a/b/c.txt" gives "c.txt", and trailing empty
	 * parts are dropped, so "a/b/" gives "b".
	 */
	private String getPathName(String path, String clip_name)
	{
		String[] clip_path = path.split(clip_name);
		return clip_path[clip_path.length - 1];
	}
	public int renameFile(String srcPath, String desPath)
	{
		int i = 0;
		if(sdPath != null)
		{
			srcPath = srcPath.replace('\\', '/');
			String srcName = getPathName(srcPath, "/");
			String newSrcPath = sdPath + srcName;
			File srcFile = new File(newSrcPath);
			
			desPath = desPath.replace('\\', '/');
			String desName = getPathName(desPath, "/");
			String newDesPath = sdPath + desName;
			File desFile = new File(newDesPath);
			if(srcFile.exists())
			{
				try
				{
					if(srcFile.renameTo(desFile) == true)
					{
						i = 1;
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}
		return i;
	}
    /**
     * Mode 0 reads the copy in sdPath if one exists, otherwise the asset of that name. Any other
     * mode creates or overwrites the file in sdPath. Folders are stripped from the path, so
     * "data\save\a.dat" becomes "a.dat". Returns the slot index, or -1 if opening fails or no slot
     * of the right parity is free.
     */
    public int openFile(String path, int nMode)
	{
		AssetManager mngr = this.getAssets();
		Object file = null;
		
		path = path.replace('\\', '/');
    	String pathName = getPathName(path, "/");
		boolean bSdFile = checkSdFile(pathName);
		try
		{
			if(nMode == 0)
			{
				if(bSdFile)
				{
					File f = new File(sdPath + pathName);
					file = new FileInputStream(f);
				}
				else
				{
					file = mngr.open(pathName);
				}
			}
			else
			{
				File f = new File(sdPath + pathName);
				file = new FileOutputStream(f);
				bSdFile = true;
			}	
		}
		catch(Exception e)
		{
			return -1;
		}
		
		// Even slots hold input streams, odd slots output streams
		for (int i = nMode; i < pubSize * 2; i += 2)
		{
			if(fileState[i] == false)
			{
				fileHandle[i] = file;
				fileState[i] = true;
				curFileOffset[i] = 0;
				fileName[i] = pathName;
				fileOnSd[i] = bSdFile;
				return i;
			}
		}
		
		return -1;
	}
    /**
     * Closes the stream by slot parity and marks the slot free, returning 1. fileName and fileOnSd
     * are kept, which lets getPos reopen the same slot. Returns 0 if the slot was already closed
     * or close threw.
     */
    public int closeFile(int fileIndex)
	{
		int nOK = 0;
		InputStream in;
		FileOutputStream fou;
		try
		{
			if(fileState[fileIndex] == true)
			{
				if(fileIndex % 2 == 0)
				{
					if(fileOnSd[fileIndex])
					{
						FileInputStream fin = (FileInputStream)fileHandle[fileIndex];
						fin.close();
					}
					else
					{
						in = (InputStream)fileHandle[fileIndex];
						in.close();
					}
				}
				else
				{
					fou = (FileOutputStream)fileHandle[fileIndex];
					fou.close();
				}
				fileState[fileIndex] = false;
				nOK = 1;
			}
		}
		catch (Exception e)
		{
			
		}
		
		return nOK;
	}
    /**
     * For a file in sdPath this is its length on disk. For an asset it is the count available()
     * reports from the current position.
     */
    public int fileSize(int fileIndex)
	{
    	int nSize = -1;
    	InputStream in;
    	if(fileState[fileIndex] == true && fileIndex % 2 == 0)
		{
    		try
    		{
    			if(fileOnSd[fileIndex])
    			{
    				nSize = getSdFileSize(fileName[fileIndex]);
    			}
    			else
    			{
    				in = (InputStream)fileHandle[fileIndex];
    				nSize = in.available();
    			}
    		}
    		catch(Exception e)
    		{
    			
    		}
		}
		return nSize;
	}
    public int readFile(int fileIndex,byte[] buffer,int offset,int size)
	{
    	if(fileState[fileIndex] == true && fileIndex % 2 == 0)
		{
    		try
    		{
    			if(fileOnSd[fileIndex])
    			{
    				FileInputStream fin = (FileInputStream)fileHandle[fileIndex];
    				// The offset advances by the byte count read() returns, 0 at the end of the file.
    				size = Math.max(fin.read(buffer,offset,size), 0);
    				addCurPos(fileIndex,size);
    			}
    			else
    			{
    				InputStream in = (InputStream)fileHandle[fileIndex];
    				size = Math.max(in.read(buffer,offset,size), 0);
    				addCurPos(fileIndex,size);
    			}
    		}
    		catch(Exception e)
    		{
    			size = 0;
    		}
		}
		else
		{
			size = 0;
		}
		return size;
	}
	/**
	 * Writes the whole range to an odd slot and returns size. A negative index is logged, and a
	 * wrong slot or a failed write returns 0.
	 */
	public int writeFile(int fileIndex,byte[] buffer,int offset,int size)
	{
		if(fileIndex < 0)
		{
			printDebug("ERROR:writeFile fileIndex = "+fileIndex);
			size = 0;
		}
		else if(fileState[fileIndex] == true && fileIndex % 2 == 1)
		{
			try
			{
				FileOutputStream fou = (FileOutputStream)fileHandle[fileIndex];
				fou.write(buffer,offset,size);
				addCurPos(fileIndex,size);
			}
			catch(Exception e)
			{
				size = 0;
			}
		}
		else
		{
			size = 0;
		}
		return size;
	}
	public int getRand()
	{
		// Integer from 0 to 9999.
		return (int)(Math.random() * 10000);   
	}
	public void openUrl(String sUrl)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(sUrl));
		startActivity(intent);
	}
	/**
	 * Keeps the latest message in the log field and writes it to logcat under the tag "debug".
	 */
	public void printDebug(String infor)
	{
		log = infor;
		Log.d("debug", infor);
	}
    /**
     * Full-screen drawing surface that keeps the screen on. Its creation callback locks the first
     * canvas.
     */
    public class Panel extends SurfaceView implements SurfaceHolder.Callback
    {
    	public Panel(Context context)
    	{
			super(context);
			getHolder().addCallback(this);
			setKeepScreenOn(true);
		}
		public void surfaceCreated(SurfaceHolder holder)
		{
			try
			{
			    // Locks the first frame and scales it like flushScreen, so drawing can start
			    // before the first flushScreen call.
			    canvas = holder.lockCanvas(new Rect(0, 0, screenW, screenH));
			    bLockCanvas = true;
			    canvas.scale(scaleW, scaleH);
			    // Event 0 is sent only on the first surface creation. A later recreation after
			    // text input only clears inputState.
			    if(inputState == false && bFirst == true)
			    {
			    	sendEvent(0,0,0);
			    	bFirst = false;
			    }
			    else
			    {
			    	inputState = false;
			    }
			}
			catch(Exception e)
			{
			    System.out.print("catch Exception");
			}
		}
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			
		}
		public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
		{
			
		}
    }
}
