package com.mzelzoghbi.zgallery.entities;

// Stand-in for the zgallery library (com.mzelzoghbi.zgallery); not the real library.

/** Colour of the grid screen's toolbar title. */
public enum ZColor {
    BLACK, WHITE
}
