/*
 * Saves a skin bitmap as a PNG on external storage in three ways. The first is a randomly named
 * gallery file that is media-scanned and then opened in a viewer. The second is the game's
 * custom.png, with its options.txt rewritten to select the custom skin. The third is a fixed
 * temporary file passed to a share chooser. saveToMinecraft calls killMinecraft before touching
 * the game's files, and SkinRender supplies both the standard-or-slim test and the body render
 * used for sharing.
 */
package com.syretro.mcpeskinstudio;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MinecraftUtils
{
	public static void saveToGallery(Context c, Bitmap skin)
	{
		// A 130-bit random number written in base 32 gives a name of up to 26 characters, so two
		// saves are unlikely to clash.
		String imghash = new BigInteger(130, new Random()).toString(32);
		File skinFile = new File(Environment.getExternalStorageDirectory()+"/SkinsForMinecraft/"+imghash+".png");
		// The result of mkdirs is ignored, and a failed write is only logged, so the scan and
		// viewer intents still run on a file that may not exist.
		skinFile.getParentFile().mkdirs();
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(skinFile);
			skin.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out!=null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(skinFile)));
		Intent view = new Intent();
		view.setAction(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(skinFile),"image/*");
		c.startActivity(view);
	}

	/**
	 * Follows the same steps as saveToGallery but returns the file, even when writing it failed.
	 */
	public static File saveToGalleryGetLocation(Context c, Bitmap skin)
	{
		String imghash = new BigInteger(130, new Random()).toString(32);
		File skinFile = new File(Environment.getExternalStorageDirectory()+"/SkinsForMinecraft/"+imghash+".png");
		skinFile.getParentFile().mkdirs();
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(skinFile);
			skin.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out!=null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(skinFile)));
		Intent view = new Intent();
		view.setAction(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(skinFile),"image/*");
		c.startActivity(view);
		return skinFile;
	}

	/**
	 * Returns false when custom.png could not be written, for example when the game's folder is
	 * missing.
	 */
	public static boolean saveToMinecraft(Context c, Bitmap skin)
	{
		killMinecraft(c);
		File dir = new File(Environment.getExternalStorageDirectory()+"/games/com.mojang/minecraftpe");
		// Files named custom.png in any letter case are deleted, so the lower-case write below
		// leaves a single copy. If the folder is missing, the open below throws and saved stays
		// false; reading options.txt then also fails, so the method returns false.
		if(dir.isDirectory())
		{
			String[] files = dir.list();
			if(files!=null)
			{
				for(int i=0;i<files.length;i++)
				{
					if(files[i].equalsIgnoreCase("custom.png"))
					{
						new File(dir,files[i]).delete();
					}
				}
			}
		}
		FileOutputStream out = null;
		boolean saved = false;
		try
		{
			out = new FileOutputStream(dir.getPath()+"/custom.png");
			// saved holds the result of compress, so an open or compress failure leaves it false.
			saved = skin.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out!=null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		File optionsfile = new File(dir,"options.txt");
		List<String> lines = new ArrayList<String>();
		BufferedReader fr = null;
		try
		{
			// A missing or unreadable options.txt is left as it is: only custom.png is written.
			fr = new BufferedReader(new FileReader(optionsfile));
			String line;
			while((line=fr.readLine())!=null)
			{
				lines.add(line);
			}
			fr.close();
		}
		catch(IOException e) { return saved; }
		// Point the game's skin options at the custom skin, standard or slim
		String newline = "";
		int linenum = -1;
		for(String s:lines)
		{
			Log.i("mc",s);
			// The key is matched ignoring case and only at the start of a line. The last match
			// wins, and the slim value is chosen when isSteveSkin returns false.
			if(s.toUpperCase(Locale.ROOT).indexOf("GAME_SKINTYPEFULL:")==0)
			{
				// indexOf returns the first line equal to s, so among identical duplicate lines
				// the first copy is the one replaced.
				linenum=lines.indexOf(s);
				if(SkinRender.isSteveSkin(skin))
				{
					newline="game_skintypefull:Standard_Custom";
				}
				else
				{
					newline="game_skintypefull:Standard_CustomSlim";
				}
			}
		}
		// Replacing at the same index keeps the line order. For a standard skin, a line such as
		// "GAME_SKINTYPEFULL:x" becomes "game_skintypefull:Standard_Custom".
		if(linenum!=-1)
		{
			lines.remove(linenum);
			lines.add(linenum,newline);
		}

		newline="";
		linenum=-1;
		// The same in-place replacement is applied to the last-custom-skin key.
		for(String s:lines)
		{
			if(s.toUpperCase(Locale.ROOT).indexOf("GAME_LASTCUSTOMSKINNEW:")==0)
			{
				linenum=lines.indexOf(s);
				if(SkinRender.isSteveSkin(skin))
				{
					newline="game_lastcustomskinnew:Standard_Custom";
				}
				else
				{
					newline="game_lastcustomskinnew:Standard_CustomSlim";
				}
			}
		}
		if(linenum!=-1)
		{
			lines.remove(linenum);
			lines.add(linenum,newline);
		}

		// Every line, including the last, ends with "\n", so a file without a final newline gains
		// one even when no key matched.
		String options = "";
		for(String s:lines)
		{
			options+=s+"\n";
		}
		try
		{
			FileOutputStream streamWriter = new FileOutputStream(optionsfile);
			PrintWriter fw = new PrintWriter(streamWriter);
			// Each joined line already ends with a newline.
			fw.print(options);
			fw.flush();
			fw.close();
			streamWriter.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// A failed options.txt write is only logged; the result reports only the custom.png write.
		return saved;
	}

	public static void killMinecraft(Context c)
	{
		ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
		// Needs the KILL_BACKGROUND_PROCESSES permission, and the system ends the package's
		// process only while it is in the background.
		am.killBackgroundProcesses("com.mojang.minecraftpe");
	}

	public static void shareSkin(Context c, Bitmap skin)
	{
		Bitmap render = SkinRender.renderBody(skin);
		// Scaling by 3 with filtering off turns each pixel into a sharp 3x3 block, so a 20x32
		// render becomes 60x96.
		Bitmap largeRender = Bitmap.createScaledBitmap(render,render.getWidth()*3,render.getHeight()*3,false);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		largeRender.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		// The same file is overwritten on every share. If writing fails, the chooser still
		// receives its URI.
		File f = new File(Environment.getExternalStorageDirectory()+File.separator+"temporary_file.png");
		try
		{
			f.createNewFile();
		
			FileOutputStream fo = new FileOutputStream(f);

			fo.write(bytes.toByteArray());
			fo.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		c.startActivity(Intent.createChooser(share, "Share Skin"));
	}
}
