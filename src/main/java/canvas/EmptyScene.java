package canvas;

import render.GlCanvas;

/** The canvas a renderer starts with on a new surface, sized by the next layout. */
public class EmptyScene extends GlCanvas {
}
