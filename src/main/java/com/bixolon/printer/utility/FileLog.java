/*
 * Appends timestamped, tagged text lines to a fixed log file at the root of external storage, and
 * writes raw byte dumps to timestamp-named .bin files in the same place. println checks that
 * storage is mounted and creates the file if it is missing. It then calls writeFile, which opens
 * the file for appending, writes the line built by getLog and closes the file. Errors are printed
 * and reported as -1 or false; none are thrown.
 */
package com.bixolon.printer.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog
{
	/**
	 * Returns the message length on success, and -1 for a null or empty message, unmounted
	 * storage, or a failed create or write.
	 */
	public static int println(final String tag, final String msg)
	{
		if (msg == null || msg.length() == 0)
		{
			return -1;
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true)
		{
			File file = new File(PATH);

			if (file.exists() == true)
			{
				boolean result = writeFile(file, tag, msg);
				return (result == true ? msg.length() : -1);
			}
			else
			{
				boolean result;
				try
				{
					result = file.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return -1;
				}

				// createNewFile returns false if the file already exists by now; in that case
				// nothing is written and -1 is returned.
				if (result == true)
				{
					result = writeFile(file, tag, msg);
					return (result == true ? msg.length() : -1);
				}
			}
		}

		return -1;
	}

	/**
	 * Worked out once when the class loads, so the path never changes afterwards.
	 */
	private static final String PATH = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
			.append("/BixolonPrinterLog.txt").toString();

	private static byte[] getLog(final String tag, final String msg)
	{
		// Each line takes the form "<time>: tag(number): msg" followed by a newline.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSSZ", Locale.getDefault());

		StringBuffer str = new StringBuffer(sdf.format(new Date(System.currentTimeMillis())));
		str.append(": ");
		str.append(tag);
		str.append("(");
		str.append(Thread.currentThread().getStackTrace()[2].getLineNumber());
		str.append("): ");
		str.append(msg);
		str.append("\n");

		// getBytes uses the platform default charset.
		return str.toString().getBytes();
	}

	private static boolean writeFile(final File file, final String tag, final String msg)
	{
		FileOutputStream stream;
		try
		{
			// Append mode keeps earlier log lines.
			stream = new FileOutputStream(file, true);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}

		try
		{
			stream.write(getLog(tag, msg));
		}
		catch (IOException e)
		{
			e.printStackTrace();

			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			return false;
		}

		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The name has one-second resolution and the stream appends, so two dumps in the same second
	 * end up in one file.
	 */
	public static void createBinaryFile(final byte[] bytes)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final String path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/").append(sdf.format(new Date(System.currentTimeMillis()))).append(".bin").toString();
		
		File file = new File(path);
		
		FileOutputStream stream;
		try
		{
			stream = new FileOutputStream(file, true);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		try
		{
			stream.write(bytes);
		}
		catch (IOException e)
		{
			e.printStackTrace();

			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			
			return;
		}

		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
