package c.c.a.h;

/**
 * Stand-in for the image picker library's return mode.
 */
public enum t {
    NONE,
    GALLERY_ONLY,
    ALL
}
