package app.graph;

import model.BaseModel;

/**
 * Common base type for graph data models.
 */
public abstract class AbstractGraphData extends BaseModel {

}
