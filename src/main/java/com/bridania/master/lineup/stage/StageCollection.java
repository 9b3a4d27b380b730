/*
 * Carries a list of stages as a load result; StageListAdapter treats a null list as empty.
 */
package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.loader.LoadResult;

import java.util.List;

public final class StageCollection implements LoadResult {

    public List<Stage> stages;
}
