// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.theme;

/**
 * Service of the client application handing out theme messages. Only the type is used here.
 */
public class ThemeMessageServiceImpl {
}
