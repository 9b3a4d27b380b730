/*
 * Contract for a unit of work that can be executed or cancelled.
 */
package org.rallalin;

public interface Task {

    public void execute();

    public void cancel();

}
