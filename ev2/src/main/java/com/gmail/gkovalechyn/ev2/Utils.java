package com.gmail.gkovalechyn.ev2;

public class Utils {
	
	/**
	 * Adds days to a date
	 */
	public static String addDays(String orig, int days)
	{
		int[] date = parseArray(orig.split("/"));
		
		date[2] += days;
		
		while(date[2] > 30){
			date[2] -= 30;
			date[1] += 1;
		}
		
		while(date[1] > 12)
		{
			date[1] -= 12;
			date[0] += 1;
		}
		
		return date[0] + "/" + date[1] + "/" + date[2];
		
	}
	
	/**
	 * Parses string Array to int array, used for storing yyyy/MM/dd form date
	 * on a int array
	 * @param orig the string array
	 * @return the int array
	 */
	public static int[] parseArray(String[] orig)
	{
		int[] a = new int[orig.length];
		
		for(int i = 0; i < orig.length; i++)
		{
			a[i] = Integer.parseInt(orig[i]);
		}
		
		return a;
	}
	
	/**
	 * Removes days from date
	 */
	public String removeDays(String orig, int days)
	{
		int[] date = parseArray(orig.split("/"));
		
		date[2] -= days;
		
		while(date[2] < 1)
		{
			date[2] += 30;
			date[1] -= 1;
		}
		
		while(date[1] < 1)
		{
			date[1] += 12;
			date[0] -= 1;
		}
		
		return date[0] + "/" + date[1] + "/" + date[2];	
	}
	
	public static boolean isDateAfter(String date1, String date2)
	{
		int[] first = parseArray(date1.split("/"));
		int[] second = parseArray(date2.split("/"));
		
		if(first[0] != second[0])
		{
			return first[0] > second[0];
		}
		
		if(first[1] != second[1])
		{
			return first[1] > second[1];
		}
		
		return first[2] > second[2];
	}

}
