// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.service.rfq.quote;

public interface RfqResponderService {
}
