package com.solsatra.android.GAND.GloftAVHP;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * A sprite (frames cut from one image) or a font, loaded from a raw resource.
 *
 * A sprite file, big-endian:
 *   "ASPR"                     4 bytes
 *   frame count                short
 *   each frame: x, y, w, h     shorts, the frame's rectangle in the image
 *               ox, oy         shorts, where its top left lands from the point it is painted at
 *   the image                  a PNG, up to the end of the file
 * Any other file is a TrueType font, drawn by the text calls at FONT_SIZE pixels.
 *
 * Anchors are bit flags: HCENTER (1) centres the text on x, VCENTER (2) on y; without them x is
 * the left and y the top.
 */
public class ASprite
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	static final int FONT_SIZE = 22;

	/** While false, frames are painted only inside the rectangle given to setClip. */
	public static boolean overrideClip = true;
	static int mClipX, mClipY, mClipW, mClipH;

	private Bitmap mImage;
	private short[] mFrames; // six values a frame: x, y, w, h, ox, oy
	private Typeface mFont;
	private Paint mFontPaint;
	private Vector<String> mLines = new Vector<String>();
	private int mSubStart = -1, mSubEnd = -1;

	public static void setClip(int x, int y, int w, int h)
	{
		mClipX = x;
		mClipY = y;
		mClipW = w;
		mClipH = h;
	}

	public void Load(int rawId)
	{
		byte[] data = GLResLoader.getRawResource(rawId, GameInstaller.m_sInstance);
		try {
			if (data.length > 4 && new String(data, 0, 4, "ISO-8859-1").equals("ASPR"))
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 4, data.length - 4));
				mFrames = new short[in.readShort() * 6];
				for (int i = 0; i < mFrames.length; i++)
					mFrames[i] = in.readShort();
				int start = 6 + mFrames.length * 2;
				mImage = BitmapFactory.decodeByteArray(data, start, data.length - start);
			}
			else
			{
				File file = new File(GameInstaller.m_sInstance.getCacheDir(), "font_" + rawId + ".ttf");
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				mFont = Typeface.createFromFile(file);
			}
		} catch (Exception e) {
			GLDebug.debugMessage(GLDebug.LOG_ERROR, "ASprite", "can't load resource " + rawId + ": " + e);
		}
	}

	public int GetFrameWidth(int frame)
	{
		return mFrames[frame * 6 + 2];
	}

	public int GetFrameHeight(int frame)
	{
		return mFrames[frame * 6 + 3];
	}

	/**
	 * rect gets the frame's x, y, width and height when painted at x, y. The installer's art uses
	 * no flags (flips) and no hot spot (hx, hy), so they are 0.
	 */
	public void GetFrameRect(int[] rect, int frame, int x, int y, int flags, int hx, int hy)
	{
		rect[0] = x - hx + mFrames[frame * 6 + 4];
		rect[1] = y - hy + mFrames[frame * 6 + 5];
		rect[2] = GetFrameWidth(frame);
		rect[3] = GetFrameHeight(frame);
	}

	public void PaintFrame(Canvas canvas, int frame, int x, int y, int flags, int hx, int hy, Paint paint)
	{
		int[] r = new int[4];
		GetFrameRect(r, frame, x, y, flags, hx, hy);
		int f = frame * 6;
		Rect src = new Rect(mFrames[f], mFrames[f + 1], mFrames[f] + r[2], mFrames[f + 1] + r[3]);
		canvas.save();
		if (!overrideClip)
			canvas.clipRect(mClipX, mClipY, mClipX + mClipW, mClipY + mClipH);
		canvas.drawBitmap(mImage, src, new Rect(r[0], r[1], r[0] + r[2], r[1] + r[3]), paint);
		canvas.restore();
	}

	/**
	 * Only the characters from start to end are drawn by DrawString; -1, -1 draws them all.
	 */
	public void SetSubString(int start, int end)
	{
		mSubStart = start;
		mSubEnd = end;
	}

	public void DrawString(Canvas canvas, String text, int x, int y, int anchor, Paint paint)
	{
		if (mSubStart >= 0 && mSubEnd >= mSubStart)
			text = text.substring(mSubStart, Math.min(mSubEnd, text.length()));
		paint.setTypeface(mFont);
		paint.setTextSize(FONT_SIZE);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float left = (anchor & HCENTER) != 0 ? x - paint.measureText(text) / 2 : x;
		float baseline = (anchor & VCENTER) != 0 ? y - (fm.ascent + fm.descent) / 2 : y - fm.ascent;
		canvas.drawText(text, left, baseline, paint);
	}

	/**
	 * Breaks the first length characters of text into lines no wider than width, at spaces.
	 */
	public void WrapText(String text, int length, int width)
	{
		if (mFontPaint == null)
		{
			mFontPaint = new Paint();
			mFontPaint.setTypeface(mFont);
			mFontPaint.setTextSize(FONT_SIZE);
		}
		mLines.clear();
		String line = "";
		for (String word : text.substring(0, length).split(" "))
		{
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && mFontPaint.measureText(longer) > width)
			{
				mLines.add(line);
				longer = word;
			}
			line = longer;
		}
		mLines.add(line);
	}

	/**
	 * Draws the lines of the last WrapText from firstLine to lastLine (-1: to the end), one under
	 * the other from y, lineSpacing pixels apart beyond the font's height.
	 */
	public void DrawWrap(Canvas canvas, String text, int x, int y, int firstLine, int lastLine, int anchor, int lineSpacing, Paint paint)
	{
		int last = lastLine < 0 ? mLines.size() - 1 : Math.min(lastLine, mLines.size() - 1);
		int lineHeight = FONT_SIZE * 5 / 4 + lineSpacing;
		for (int i = firstLine; i <= last; i++)
			DrawString(canvas, mLines.get(i), x, y + (i - firstLine) * lineHeight, anchor, paint);
	}

	public void FreeAll()
	{
		if (mImage != null)
			mImage.recycle();
		mImage = null;
		mFrames = null;
		mFont = null;
		mLines.clear();
	}
}
