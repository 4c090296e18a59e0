/*
 * Shared helpers for locale-aware number formatting and parsing, simple alert dialogs, date
 * parsing and numeric input setup.
 */
package co.branetec.barcodeterminal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils
{

	/**
	 * Uses the default locale's grouping and separator and rounds half-even. For example, 2.125
	 * with 2 digits gives "2.12", and 1234.5 gives "1,234.5" in an English locale.
	 */
	public static String NumberFormat(double value, int FractionDigits)
	{
		java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(FractionDigits);
		return nf.format(value);
	}

	public static String NumberFormat(double value)
	{
		return NumberFormat(value, 6);
	}

	/**
	 * Parses from the start of value and ignores trailing text, so "12abc" yields 12. Text with no
	 * leading number shows msgWrongDoubleValue and returns 0, so a real 0 and a failure look the
	 * same to the caller.
	 */
	public static double parseDouble(String value, Context context)
	{
		try
		{
			return java.text.NumberFormat.getNumberInstance().parse(value).doubleValue();
		} catch (ParseException e)
		{
			msgBox(R.string.msgWrongDoubleValue, context);
			return 0;
		}
	}

	public static void msgBox(int message, Context context, Object... args)
	{
		msgBox(null, context.getText(message).toString(), context, args);
	}

	public static void msgBox(String message, Context context, Object... args)
	{
		msgBox(null, message, context, args);
	}

	public static void msgBox(DialogInterface.OnClickListener OnClickListener, int message, Context context, Object... args)
	{
		msgBox(OnClickListener, context.getText(message).toString(), context, args);

	}

	/**
	 * All the overloads end here. The "Ok" button closes the dialog and also calls OnClickListener
	 * when one is given.
	 */
	public static void msgBox(DialogInterface.OnClickListener OnClickListener, String message, Context context, Object... args)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.app_name);
		alert.setMessage(args != null ? String.format(message, args) : message);
		alert.setPositiveButton("Ok", OnClickListener);
		alert.show();
	}

	public static Date getDateFromString(String value)
	{
		try
		{
			return getDateFormat().parse(value);
		} catch (Exception e)
		{
			// if date is unparsable.. return current date
			return new Date();
		}

	}


	/**
	 * A new formatter on each call means callers never share one SimpleDateFormat, which is not
	 * thread-safe. It uses the default locale and time zone.
	 */
	public static SimpleDateFormat getDateFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Limits typing to digits, the minus sign and the locale's decimal separator, plus "." when
	 * that separator differs. For example, a locale using "," allows "-0123456789,.".
	 */
	public static void setDecimalFilter(EditText editText)
	{
		DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.getDefault());
		String ValidSeparatorStr = "-0123456789" + sym.getDecimalSeparator();

		if (!(Character.toString(sym.getDecimalSeparator()).equalsIgnoreCase(".")))
		{
			ValidSeparatorStr += ".";
		}

		editText.setKeyListener(DigitsKeyListener.getInstance(ValidSeparatorStr));
	}

	public static boolean isHardwareKeyboardConnected(Context context){

		// Any keyboard type other than none, including an undefined one, counts as connected.
		return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;

	}

}
