package com.syroZo.utils;

import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
    // decoded string constants
    private static String[] sub;


    static
    {
        StringUtils.sub = new String[] {
             StringUtils.decodeString("".toCharArray()),
             StringUtils.decodeString("".toCharArray()),
             StringUtils.decodeString("".toCharArray()),
        };
    }



    /**
     * Replaces the target substring within the string by the replacement
     * substring.
     * @param text a String object,
     * @param target a target substring to be replaced,
     * @param replacement a replacement for the target substring.
     * @return the text with every occurrence of the target replaced
     */
    public static String replaceSubString(String text, String target, String replacement)
    {
        // one pass over the text, however many occurrences it holds
        return text.replace(target, replacement);
    }


    /**
     * Changes all words in the string by given pattern.
     * @param formatString the string to be changed
     * @param wPattern a regular expression matching the words to change
     * @param replacement the replacement for each match
     */
    public static String changeAllWords(
        String formatString, String wPattern, String replacement)
    {
         Pattern pattern = Pattern.compile(wPattern);
         Matcher matcher = pattern.matcher(formatString);
         StringBuffer sb = new StringBuffer();

         // Loop through and replace each occurrence of the chosen pattern
         while ( matcher.find() )
         {
             matcher.appendReplacement(sb, replacement);
         }

         matcher.appendTail(sb);
         return sb.toString();
    }


    public static String duplicateSingleCommas(String formatString)
    {
        return StringUtils.changeAllWords(formatString, "'", StringUtils.sub[1]);
    }


    public static String duplicateBecommas(String formatString)
    {
        return StringUtils.changeAllWords(formatString, "\"", StringUtils.sub[2]);
    }


    public static String getFileExtention(String fileName)
    {
        String name  = new File(fileName).getName();
        int extStart = name.lastIndexOf('.');

        if (extStart < 0)
        {
            return "";
        }
        else
        {
            return name.substring(extStart + 1);
        }
    }


    public static String getFileNameWithoutExtention(String fileName)
    {
        String name  = new File(fileName).getName();
        int extStart = name.lastIndexOf('.');

        if (extStart < 0)
        {
            return name;
        }
        else
        {
            return name.substring(0, extStart);
        }
    }
    
    
    /** Getting a maximum line's length from the textToFormat */
    public static int getTextMaximumLineLength(String textToFormat) {
        int maxLineLength = 0;
        StringTokenizer st = new StringTokenizer(textToFormat, sub[0]);

        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            
            if (line == null) {
                break;
            }

            int lineLength = line.length();
            maxLineLength = maxLineLength >= lineLength
                    ? maxLineLength : lineLength;
        }

        return maxLineLength;
    }


    // PRIVATE STATIC METHODS ---------------------------------------------------

    private static String decodeString(char[] chrs)
    {
        for (int i = 0, n = chrs.length; i < n; i++)
        {
            chrs[i] ^= (i % 5 == 0 ? '%'
                    : (i % 5 == 1 ? 0x1c
                    : (i % 5 == 2 ? 0x3a
                    : (i % 5 == 3 ? 0x23
                    : 0x17))));
        }


        return new String(chrs).intern();
    }
}
