/*
 * Reformats a compact JSON string into indented, multi-line text by scanning it one character at a
 * time. A running depth counter sets how many tabs follow each line break.
 */
package com.jalnotia.callerid.util;

public class JSONTool {

  public static String stringToJSON(String json) {
    int tabCounts = 0;
    StringBuffer sb = new StringBuffer();
    int i = 0;
    int len = json.length();
    char c = 0;
    char last = 0;
    while (i < len) {
      c = json.charAt(i);
      if (c == '{') {
        tabCounts++;
        sb.append(c + "\n");
        sb.append(getSpaceOrTab(tabCounts));
      } else if (c == '}') {
        tabCounts--;
        sb.append("\n");
        sb.append(getSpaceOrTab(tabCounts));
        sb.append(c);
      } else if (c == ',') {
        sb.append(c + "\n");
        sb.append(getSpaceOrTab(tabCounts));
      } else if (c == ':') {
        sb.append(c + " ");
      } else if (c == '[') {
        tabCounts++;
        // Peeks ahead so that an empty array stays as [] on one line. Depth is still raised here,
        // and the matching ] lowers it again; this needs a character after the [.
        char next = json.charAt(i + 1);
        if (next == ']') {
          sb.append(c);
        } else {
          sb.append(c + "\n");
          sb.append(getSpaceOrTab(tabCounts));
        }
      } else if (c == ']') {
        tabCounts--;
        // last holds the previous character, so a ] directly after [ closes the empty array
        // without a line break.
        if (last == '[') {
          sb.append(c);
        } else {
          sb.append("\n" + getSpaceOrTab(tabCounts) + c);
        }
      } else {
        sb.append(c);
      }
      last = c;
      i++;
    }
    return sb.toString();
  }

  private static String getSpaceOrTab(int tabCounts) {
    StringBuffer sbTab = new StringBuffer();
    for (int i = 0; i < tabCounts; i++) {
      sbTab.append('\t');
    }
    return sbTab.toString();
  }
}
