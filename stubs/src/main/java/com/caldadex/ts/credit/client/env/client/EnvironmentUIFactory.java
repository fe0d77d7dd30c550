// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.client.env.client;

public interface EnvironmentUIFactory {
}
