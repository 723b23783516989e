package com.syroZo.utils;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * The DateFormatter class has an extensibele set of formats for String dates and
 * then used to parse them back to Date objects.<br>
 * By default the first contructor (DateFormatter()) is used as the default.<br>
 * User can pass a specific format by using the DateFormatter(String format)
 * constructor, but it has to be in the format accepted by the SimpleDateFormat
 * class:<br><br>
 *
 * Following is the syntax:<br><br>
 * <code>
 * SimpleDateFormat(String pattern, Locale locale)
 * </code><br><br>
 * Here pattern is the String which could consist of date and time formatting
 * characters as given in the following table:<br>
 *
 * <table border="1" style="border-collapse:collapse;">
 * <tr>
 *   <th>Character</th>
 *   <th>Description</th>
 *   <th>Example</th>
 * </tr>
 * <tr><td>G</td>
 *   <td>Era designator</td>
 *   <td>AD</td>
 * </tr>
 * <tr><td>y</td>
 *   <td>Year in four digits</td>
 *   <td>1970</td>
 * </tr>
 * <tr><td>M</td>
 *   <td>Month in year</td>
 *   <td>July; Jul; 07</td>
 * </tr>
 * <tr><td>w</td>
 *   <td>Week in year</td>
 *   <td>27</td>
 * </tr>
 * <tr><td>W</td>
 *   <td>Week in month</td>
 *   <td>2</td>
 * </tr>
 * <tr><td>D</td>
 *   <td>Day in year</td>
 *   <td>189</td>
 * </tr>
 * <tr><td>d</td>
 *   <td>Day in month</td>
 *   <td>10</td>
 * </tr>
 * <tr><td>F</td>
 *   <td>Day of week in month</td>
 *   <td>2</td>
 * </tr>
 * <tr><td>E</td>
 *   <td>Day in week</td>
 *   <td>Tuesday; Tue</td>
 * </tr>
 * <tr><td>a</td>
 *   <td>Am/pm marker</td>
 *   <td>PM</td>
 * </tr>
 * <tr><td>H</td>
 *   <td>Hour in day (0-23)</td>
 *   <td>0</td>
 * </tr>
 * <tr><td>k</td>
 *   <td>Hour in day (1-24)</td>
 *   <td>24</td>
 * </tr>
 * <tr><td>K</td>
 *   <td>Hour in am/pm (0-11)</td>
 *   <td>0</td>
 * </tr>
 * <tr><td>h</td>
 *   <td>Hour in am/pm (1-12)</td>
 *   <td>12</td>
 * </tr>
 * <tr><td>m</td>
 *   <td>Minute in hour</td>
 *   <td>30</td>
 * </tr>
 * <tr><td>s</td>
 *   <td>Second in minute</td>
 *   <td>55</td>
 * </tr>
 * <tr><td>S</td>
 *   <td>Millisecond</td>
 *   <td>978</td>
 * </tr>
 * <tr><td>z</td>
 *   <td>Time zone</td>
 *   <td>Eastern Standard Time; EST; GMT-05:00</td>
 * </tr>
 * <tr><td>Z</td>
 *   <td>Time zone</td>
 *   <td>-0500</td>
 * </tr>
 * </table>
 *
 */

public class DateFormatter
{
    String[] tokens;


    static String defaultFormat = DateFormatter.decodeString(
        DateFormatter.stringToChars(""));

    private static String[] messages = {
        DateFormatter.decodeString(DateFormatter.stringToChars("")),
        DateFormatter.decodeString(DateFormatter.stringToChars("")),
        DateFormatter.decodeString(DateFormatter.stringToChars("")),
    };



    public DateFormatter()
    {
        this(DateFormatter.defaultFormat);
    }


    public DateFormatter(String format)
    {
        StringTokenizer s = new StringTokenizer(format, "");
        this.tokens = new String[s.countTokens()];

        for (int i = 0; i < this.tokens.length; i++)
        {
            this.tokens[i] = s.nextToken().trim();
        }
    }


    // public methods -----------------------------------------------------------

    public Date parseDate(String strDate)
    throws Exception
    {
        Date d = null;
        int i = 0;

        // try each format in turn until one parses the input
        while (i < this.tokens.length)
        {
            try
            {
                d = new java.text.SimpleDateFormat(this.tokens[i]).parse(strDate);
            }
            catch (Exception e)
            {
                i++;
                continue;
            }

            break;
        }

        if (d == null)
        {
            throw new Exception(
                DateFormatter.messages[0] + strDate + "");
        }

        return d;
    }


    // static methods -----------------------------------------------------------

    public static String getDefaultFormatString()
    {
        return DateFormatter.defaultFormat;
    }


    // PRIVATE ------------------------------------------------------------------

    private static String decodeString(char[] chrs)
    {
        for (int i = 0, n = chrs.length; i < n; i++)
        {
            chrs[i] ^= (i % 5 == 0 ? 0x71
                    : (i % 5 == 1 ? 0x0e
                    : (i % 5 == 2 ? 0x53
                    : (i % 5 == 3 ? 0x13
                    : 0x34))));
        }


        return new String(chrs).intern();
    }


    private static char[] stringToChars(String inString)
    {
         char[] chrs = inString.toCharArray();

         if (chrs.length == 1)
         {
             chrs[0] = (char)(chrs[0] ^ 0x34);
         }

         return chrs;
    }


    /** Just test this class */
    public static void main(String[] args) throws Exception
    {
        DateFormatter fmt = new DateFormatter();

        Date date = fmt.parseDate(DateFormatter.messages[2]);

        System.out.println(DateFormatter.messages[1] + date.toString());
    }

}
