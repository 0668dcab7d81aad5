package com.valvavo.android.pirates.game;

/**
 * The Class GameScore.
 */
public class GameScore {
    // * Name of the character */
    public String name_;

    // * Id of flag for character */
    public int flag_;

    // * Character's ship name */
    public String shipName_;

    // * Id of empire controlling character */
    public int nationId_;

    // * Id of career of character */
    public int careerId_;

    // * Score value */
    public int score_;

    // * Score comment */
    public String comment_;

    // * Difficulty level */
    public int difficulty_;

    // * Game Version */
    public String version_;

    /**
     * Instantiates a new game score.
     *
     * @param name the name
     * @param flag the flag
     * @param sName the ship name
     * @param value the value
     * @param desc the desc
     * @param diff the diff
     * @param nat the nat
     * @param ship the career id
     * @param v the game version
     */
    public GameScore(String name, int flag, String sName, int value, String desc, int diff, int nat, int ship, String v) {
        // Parameter order differs from field order: value goes to score_, desc to comment_, nat to
        // nationId_ and ship to careerId_.
        name_ = name;
        flag_ = flag;
        shipName_ = sName;
        nationId_ = nat;
        careerId_ = ship;
        score_ = value;
        comment_ = desc;
        difficulty_ = diff;
        version_ = v;
    }
}
