package app.vector;

import app.tool.BaseTool;

/**
 * Abstract base for vector tools; adds nothing to BaseTool.
 */
public abstract class BaseVectorTool extends BaseTool {
}
