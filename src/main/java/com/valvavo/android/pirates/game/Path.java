package com.valvavo.android.pirates.game;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class that represents a Path between two Areas
 *
 */
public class Path {
    /**
     * The path is directed. Index 0 is always the source and index 1 the destination.
     */
    private Area[] Areas_ = new Area[2]; // 0 = source province, 1
    // destination province

    /**
     * Instantiates a new path given two start and end points
     * @param s Start
     * @param e End
     */
    public Path(Area s, Area e) {
        Areas_[0] = s;
        Areas_[1] = e;
    }

    /**
     * Gets the starting province of a path
     * @return Starting Area
     */
    public Area getFrom() {
        return Areas_[0];
    }

    /**
     * Gets the ending province of a path
     * @return Ending Area
     */
    public Area getTo() {
        return Areas_[1];
    }

    /** 
     * Saves the path to an XML stream
     * */
    public void saveXml(XmlSerializer serializer) {
        // Any serializer failure is printed and swallowed, so a half-written Path tag can be left
        // in the stream.
        try {
            serializer.startTag(null, "Path");
            // Endpoints are stored by area id only, so both must be set before saving.
            serializer.attribute(null, "from", Integer.toString(Areas_[0].getId()));
            serializer.attribute(null, "to", Integer.toString(Areas_[1].getId()));
            serializer.endTag(null, "Path");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
