/*
 * Interface for objects that supply a title string through getTitle.
 */
package com.bridania.master.view;

public interface TitleProvider {

    String getTitle();

}
