/*
 * Divides [start, end] into consecutive pieces proportional to the weights, storing each piece's
 * start and end as a pair in bounds. For example, "1,3" over 0..100 gives 0–25 and 25–100.
 */
package app.ui2;

import java.util.ArrayList;
import app.util.StringUtils;

/**
 * Splits a range into consecutive sub-ranges proportional to comma-separated weights.
 */
public class RangeList
{
  private ArrayList<Float> bounds;

  public RangeList(String ratios, float start, float end)
  {
    bounds = new ArrayList<Float>();

    String[] tokens = StringUtils.split(ratios, ',');

    float[] vals = new float[tokens.length];

    float total = 0;
    try
    {
      for (int i = 0 ; i < tokens.length ; ++i)
      {
        vals[i] = Float.parseFloat(tokens[i]);
        total += vals[i];
      }
    }
    catch (Exception ex)
    {

    }
    float w = end - start;
    for (int i = 0 ; i < vals.length ; ++i)
    {
      float x = (vals[i] / total) * w;
      bounds.add(start);
      start += x;
      bounds.add(start);
    }
  }

  public float getStart(int i)
  {
    int i2 = i * 2;
    // Out-of-range indexes return 0.
    return (i2 >= 0 && i2 < bounds.size()) ? bounds.get(i2) : 0;
  }

  public float getEnd(int i)
  {
    int i2 = i * 2 + 1;
    return (i2 >= 0 && i2 < bounds.size()) ? bounds.get(i2) : 0;
  }
}
