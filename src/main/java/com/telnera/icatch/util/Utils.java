/*
 * Static UI helpers that draw bordered rectangles with chosen corners rounded, measure text, map
 * server return codes to message strings, and format history dates and durations. No state is
 * shared except the stroke width. Each call builds its own Paint, Random or formatter.
 */
package com.telnera.icatch.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telnera.icatch.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.fenvavia.imsdroid.Utils.DateTimeUtils;

public class Utils {
	/**
	 * Border thickness in pixels. The fill is inset by this much on the right and bottom, while
	 * the left and top insets use a literal 2.
	 */
	private static final byte STROKE_WIDTH = 2;

	/**
	 * 样式
	 */
	public static enum RoundRectStyle {
		ROUND_TOP, ROUND_BOTTOM, ROUND_CENTER, ROUND_SINGLE
	}

	/**
	 * 画圆角
	 */
	public static void drawRound(Canvas canvas, int x, int y, int w, int h, int radius, RoundRectStyle style, int strokeColor, int fillColor) {
		// Every style first paints the whole area in the stroke colour, then paints the fill
		// colour inset over it. The uncovered stroke is what shows as the border.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(strokeColor);
		if (style.equals(RoundRectStyle.ROUND_SINGLE)) {
			RectF rect = new RectF(x, y, x + w, y + h);
			canvas.drawRoundRect(rect, radius, radius, paint);

			paint.setColor(fillColor);
			RectF rect1 = new RectF(x + 2, y + 2, x + w - STROKE_WIDTH, y + h - STROKE_WIDTH);
			canvas.drawRoundRect(rect1, radius - STROKE_WIDTH, radius - STROKE_WIDTH, paint);
		} else if (style.equals(RoundRectStyle.ROUND_CENTER)) {
			RectF rect = new RectF(x, y, x + w, y + h);
			canvas.drawRect(rect, paint);

			paint.setColor(fillColor);
			RectF rect1 = new RectF(x + 2, y, x + w - STROKE_WIDTH, y + h - STROKE_WIDTH);
			canvas.drawRect(rect1, paint);
		} else if (style.equals(RoundRectStyle.ROUND_TOP)) {
			// The extra rectangle from y+radius downward squares off the bottom corners, so only
			// the top two stay round. For example, with y=0 and radius=8, everything below y=8 is
			// square.
			RectF rect = new RectF(x, y, x + w, y + h);
			canvas.drawRoundRect(rect, radius, radius, paint);

			RectF rect0 = new RectF(x, y + radius, x + w, y + h);
			canvas.drawRect(rect0, paint);

			paint.setColor(fillColor);
			RectF rect1 = new RectF(x + 2, y + 2, x + w - STROKE_WIDTH, y + h - STROKE_WIDTH);
			canvas.drawRoundRect(rect1, radius - STROKE_WIDTH, radius - STROKE_WIDTH, paint);

			RectF rect2 = new RectF(x + 2, y + radius, x + w - STROKE_WIDTH, y + h - STROKE_WIDTH);
			canvas.drawRect(rect2, paint);
		} else if (style.equals(RoundRectStyle.ROUND_BOTTOM)) {
			// This mirrors ROUND_TOP: the rectangle ends radius above the bottom, so only the
			// bottom corners stay round.
			RectF rect = new RectF(x, y, x + w, y + h);
			canvas.drawRoundRect(rect, radius, radius, paint);

			RectF rect0 = new RectF(x, y, x + w, y + h - radius);
			canvas.drawRect(rect0, paint);

			paint.setColor(fillColor);
			RectF rect1 = new RectF(x + 2, y + 2, x + w - STROKE_WIDTH, y + h - STROKE_WIDTH);
			canvas.drawRoundRect(rect1, radius - STROKE_WIDTH, radius - STROKE_WIDTH, paint);

			RectF rect2 = new RectF(x + 2, y, x + w - STROKE_WIDTH, y + h - STROKE_WIDTH - radius);
			canvas.drawRect(rect2, paint);
		}
	}

	/**
	 * 返回字符串宽高
	 */
	public static final Rect getTextBounds(Paint pa, String text) {
		Rect bounds = new Rect();
		pa.getTextBounds(text.toCharArray(), 0, text.length(), bounds);
		return bounds;
	}

	/**
	 * 返回错误码对应的字符串资源ID
	 */
	public static final int getCodeRes(int code) {
		// Any code without its own string falls back to code_500, including 200. 4040 is a
		// separate case from 404.
		int resId;
		switch (code) {
			case 400:
				resId = R.string.code_400;
				break;
			case 4040:
				resId = R.string.code_4040;
				break;
			case 401:
				resId = R.string.code_401;
				break;
			case 402:
				resId = R.string.code_402;
				break;
			case 403:
				resId = R.string.code_403;
				break;
			case 404:
				resId = R.string.code_404;
				break;
			case 405:
				resId = R.string.code_405;
				break;
			case 406:
				resId = R.string.code_406;
				break;
			case 407:
				resId = R.string.code_407;
				break;
			case 408:
				resId = R.string.code_408;
				break;
			case 409:
				resId = R.string.code_409;
				break;
			case 201:
				resId = R.string.code_201;
				break;
			case 430:
				resId = R.string.code_430;
				break;
			case 431:
				resId = R.string.code_431;
				break;
			case 440:
				resId = R.string.code_440;
				break;
			case 441:
				resId = R.string.code_441;
				break;
			case 442:
				resId = R.string.code_442;
				break;
			case 443:
				resId = R.string.code_443;
				break;
			case 444:
				resId = R.string.code_444;
				break;
			case 450:
				resId = R.string.code_450;
				break;
			case 451:
				resId = R.string.code_451;
				break;
			default:
				resId = R.string.code_500;
				break;
		}
		return resId;
	}

	/**
	 * 随机数
	 */
	public static int getRandom() {
		// The result lies in [0, 10^k), with k chosen uniformly from 6 to 9, so its digit count
		// varies. For example, k=6 gives a value below 1,000,000. 10^9 still fits in an int.
		Random random = new Random();
		double base = Math.pow(10, (random.nextInt(4) + 6));
		double a = random.nextDouble() * ((int) base);
		return (int) a;
	}

	/**
	 * 取得一个Date对应的友好日期字符串（与当前系统时间进行相对计算）：
	 * 同一天按相差的分钟或小时，相差一天或两天用固定文字，其余按日期格式。
	 */
	public static String getFriendlyDateString(Date date, Context context) {
		Date today = new Date();
		String s;
		Resources res = context.getResources();
		if (DateTimeUtils.isSameDay(date, today)) {
			// Within the same clock hour the minute difference is shown, e.g. 10:05 against 10:42
			// gives 37. Otherwise clock hours are subtracted, so 09:50 against 10:05 gives 1.
			if (date.getHours() == today.getHours()) {
				s = String.format(res.getString(R.string.history_date_1), today.getMinutes() - date.getMinutes());
			} else {
				s = String.format(res.getString(R.string.history_date_2), today.getHours() - date.getHours());
			}
		} else if (DateTimeUtils.isSameDay(date, new Date(today.getYear(), today.getMonth(), today.getDate() - 1))) {
			s = res.getString(R.string.history_date_3);
		} else if (DateTimeUtils.isSameDay(date, new Date(today.getYear(), today.getMonth(), today.getDate() - 2))) {
			s = res.getString(R.string.history_date_4);
		} else {
			SimpleDateFormat simpleFormat = new SimpleDateFormat(res.getString(R.string.history_date_5));
			s = simpleFormat.format(date);
		}
		return s;
	}

	/**
	 * 取得历史记录的时长，格式为 HH:mm:ss
	 * 
	 * @param mseconds 毫秒数
	 */
	public static String getHistoryDuraionTime(long mseconds) {
		// Milliseconds are truncated to whole seconds before splitting, e.g. 3725900 ms is 3725 s
		// and gives 01:02:05. Hours do not wrap at 24.
		long mtimes = (mseconds / (1000));
		long hours = mtimes / 3600;
		long mins = (mtimes % 3600) / 60;
		long secs = mtimes % 60;
		String hourString = hours < 10 ? "0" : "";
		hourString += String.valueOf(hours);
		String minString = mins < 10 ? "0" : "";
		minString += String.valueOf(mins);
		String secString = secs < 10 ? "0" : "";
		secString += String.valueOf(secs);
		return String.format("%s:%s:%s", hourString, minString, secString);
	}

	public static String getHistoryDate(Context context, long date) {
		// The long is boxed and formatted as epoch milliseconds. This method and getHistoryTime
		// differ only in the pattern resource they read.
		String formatString = context.getResources().getString(R.string.history_date_6);
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	public static String getHistoryTime(Context context, long date) {
		String formatString = context.getResources().getString(R.string.history_date_7);
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

}
