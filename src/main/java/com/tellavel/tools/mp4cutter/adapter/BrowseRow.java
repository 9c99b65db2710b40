/*
 * Plain value holder for one browser entry: its type (DIR, FILE or RTONE), display name,
 * containing path, a numeric id and an optional path to a child file used for folder previews.
 */
package com.tellavel.tools.mp4cutter.adapter;

public class BrowseRow
{
    public static int DIR = 0;
    public static int FILE = 1;
    public static int RTONE = 2;

    private int type;
    private String name;
    private String path;
    private int id;
    private String childFullPath;

    public BrowseRow(int _type, String _name, String _path, int _id)
    {
        type = _type;
        name = _name;
        path = _path;
        // Child path starts empty, not null, until setChildFullPath supplies one.
        childFullPath = "";
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    public String getChildFullPath()
    {
        return childFullPath;
    }

    public void setChildFullPath(String _childFullPath)
    {
        childFullPath = _childFullPath;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }
}
