/*
 * Holds the CREATE TABLE statements for four tweet tables; the private constructor means the class
 * is used only for its static array.
 */
package com.bridania.master.model;

public class TweetTables {
    private static final String TAG = TweetTables.class.getSimpleName();

    private TweetTables(){}

    /**
     * The first three tables share one column set, and TwitterFriends adds Friends, Followers and
     * Url. IF NOT EXISTS lets each statement run again without error.
     */
    public static final String[] TABLES = {"CREATE TABLE IF NOT EXISTS FestivalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
        "CREATE TABLE IF NOT EXISTS AtFestivalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
        "CREATE TABLE IF NOT EXISTS PersonalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
        "CREATE TABLE IF NOT EXISTS TwitterFriends(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,Friends INTEGER,Followers INTEGER,Url TEXT)"
    };
}
