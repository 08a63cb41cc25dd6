/*
 * Does date arithmetic on "yyyy/MM/dd" strings with 30-day months and 360-day years, parsing each
 * date through parseArray. calculateTime first counts whole years and months from the year gap,
 * then a second pass adds the day-of-month difference. addDays and removeDays shift the day field
 * and carry overflow into month and year.
 */
package com.gmail.gkovalechyn.ev.utils;

public class TimeCalculation {

	// Dates are "yyyy/MM/dd"; months count as 30 days and years as 360 days.
	public int calculateTime(String after, String before){
		int[] a;
		int[] d;
		int days = 0;

		a = parseArray(before.split("/"));
		d = parseArray(after.split("/"));

		boolean isPositive = true;

		// In the same year, days are counted directly. With a forward year gap, the months are
		// counted across the year end: 2012/11/20 to 2013/01/05 gives (12-11+1)*30 = 60.
		if(d[0] - a[0] == 0){
			if(d[1] - a[1] == 0){
				days += (d[2] - a[2]);
			}else if(d[1] - a[1] == 1){
				days += (30 - a[2] + d[2]);
			}else{
				days += ((d[1] - a[1] - 1) * 30);
				days += 30 - a[2] + d[2];
			}
		}else if(d[0] - a[0] == 1){
			days += ((12 - a[1] + d[1]) * 30);
		}else if(d[0] - a[0] > 1){
			days += ((d[0] - a[0] - 1) * 360);
			days += ((12 - a[1] + d[1]) * 30);
		}else{
			// When before lies in a later year, the result is flagged negative and the years and
			// months are counted with negative weights.
			isPositive = false;
			if(d[0] - a[0] == -1){
				days += ((12 - d[1] + a[1]) * -30);
			}else{
				days += ((d[0] - a[0] + 1) * 360);
				days += ((12 - d[1] + a[1]) * -30);
			}  
		}

		// Continuing the example, the months differ by -10, so only the last branch matches and
		// adds 5-20 = -15, returning 45.
		if(isPositive){
			if(d[0] - a[0] == 1 && d[1] - a[1] == 0){
				days += d[2] - a[2];
			}else if(d[0] - a[0] == 1 && d[1] - a[1] == 1){
				days -= 30;
				days += (30 - a[2]) + d[2];
			}else if(d[0] - a[0] == 1 && d[1] - a[1] > 1){
				days -= 30;
				days += (30 - a[2]) + d[2];
			}else if(d[0] - a[0] > 1 && d[1] - a[1] == 0){
				days +=(d[2] - a[2]);
			}else if(d[0] - a[0] > 1 && d[1] - a[1] == 1){
				days -= 30;
				days += (30 - a[2]) + d[2];
			}else if(d[0] - a[0] > 0){
				days += d[2] - a[2];
			}
		}else{
			if(d[0] - a[0] == -1 && d[1] - a[1] == 0){
				days += (d[2] - a[2]);
			}else if(d[0] - a[0] == -1 && d[1] - a[1] == 1){
				days += 30;
				days += -(30 + a[2] - d[2]);
			}else{
				System.out.println("days: " + days);
				days += 30;
				days += -(30 + a[2] - d[2]);
				System.out.println("days: " + days);
			}
		}
		return days;
	}

	public int[] parseArray(String[] array){
		int[] newArray = new int[array.length];
		for(int i = 0; i < array.length; i++){
			newArray[i]=Integer.parseInt(array[i]);
		}
		return newArray;
	}

	public String addDays(String orig, int days){
		int[] nArray = parseArray(orig.split("/"));
		// For example, 2012/12/25 plus 10 gives day 35, which is carried to "2013/1/5"; the output
		// fields are not zero-padded.
		nArray[2] = nArray[2] + days;
		
		while(nArray[2] > 30){
			nArray[2] = nArray[2] - 30;
			nArray[1]++;
		}
		
		while(nArray[1] > 12){
			nArray[1] = nArray[1] - 12;
			nArray[0]++;
		}
		return nArray[0] + "/" + nArray[1] + "/" + nArray[2];
	}
	
	public String removeDays(String orig, int days){	
		int[] nArray = parseArray(orig.split("/"));
	
		// For example, 2013/1/5 minus 10 gives day -5, which is borrowed back to "2012/12/25".
		nArray[2] -= days;
		
		while(nArray[2] < 1){
			nArray[2] += 30;
			nArray[1]--;
		}
		
		while(nArray[1] < 1){
			nArray[1] += 12;
			nArray[0]--;
		}
		return nArray[0] + "/" + nArray[1] + "/" + nArray[2];
	}
	
	public static void main(String[] args){
		TimeCalculation tc = new TimeCalculation();
		String vipactivation = "2012/01/14";
		String now = "2012/12/17";

		System.out.println("now: "+ now);
		System.out.println("vipactivation: "+ vipactivation);
		System.out.println("diferença now | vipactivation = " + tc.calculateTime(now, vipactivation));
	}
}
