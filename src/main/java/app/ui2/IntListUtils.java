/*
 * Converts between integer lists and separator-delimited strings. For a comma, "1,2" parses to [1,
 * 2] and joins back to "1,2".
 */
package app.ui2;

import java.util.ArrayList;
import app.util.StringUtils;

public class IntListUtils {

  // parse a list of numbers split by the separator. If the separator is 0 then a string
  // of single digits. 
  public static ArrayList<Integer> parseInts(String str, char separator)
  {
    try
    {
      ArrayList<Integer> list = new ArrayList<Integer>();
      // Input that StringUtils.isEmpty reports as empty gives an empty list.
      if (StringUtils.isEmpty(str) == false)
      {
        if (separator == 0)
        {
          for (int i = 0; i < str.length(); i++)
          {
            // Subtracts the character '0', so "12" gives [1, 2]. Non-digits are not rejected.
            int val = str.charAt(i) - 0x30;
            list.add(val);
          }
        }
        else
        {
          String[] tokens = StringUtils.split(str, separator);
          for (int i = 0; i < tokens.length; i++)
          {
            int n = Integer.parseInt(tokens[i]);
            list.add(n);
          }
        }
      }
      return list;
    }
    catch (Exception e)
    {
      // Any parse failure returns null rather than a partial list.
      return null;
    }
  }

  public static String joinInts(ArrayList<Integer> list, char separator)
  {
    // A null or empty list joins to "".
    if (list == null || list.size() == 0)
      return "";

    com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
    for (int i = 0; i < list.size(); i++)
    {
      if (i > 0)
        sb.append(separator);

      sb.append(list.get(i));
    }
    return sb.toString();
  }
}
