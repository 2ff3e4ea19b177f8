/*
 * Value holder for one listed file, with helpers that format its path, date and size for display.
 */
package folderdialog;

import java.text.SimpleDateFormat;

public class Member
{
	String name = "";
	String path = "";
	long lastModified = 0;
	long size = 0;
	boolean isDirectory = false;
	
	SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	public Member( String name, String path, long lastModified, long size, boolean isDirectory )
	{
		this.name = name;
		this.path = path;
		this.lastModified = lastModified;
		this.size = size;
		this.isDirectory = isDirectory;
	}
	
	public String getAbsoluteFileName(char fileDelimiter)
	{
		// An empty path returns the name alone; otherwise path "C:\\a", delimiter '\\' and name
		// "b.txt" give "C:\\a\\b.txt".
		if( path.length() == 0 ) return name;
		return path + fileDelimiter + name;
	}
	public String getLastModifiedString()
	{
		return df.format(lastModified);
	}
	public String getSizeString()
	{
		// Size with grouping separators, for example 1234567 becomes "1,234,567" in a locale that
		// groups with commas.
		return String.format("%,d", size);
	}
	
	public String toString()
	{
		String ans = String.format("name=%s lastModified=%s size=%,d ",
				name, df.format(lastModified), size);
		return ans;
	}
}
