package app.model;

import java.util.ArrayList;

// An area (or a sub-area of one) from the local areas database.
public class Region {
    public int id;
    public int parentId;
    public String name;
    public ArrayList subareas;
}
