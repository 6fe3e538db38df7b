package com.prinelor.spp.service;

import com.prinelor.spp.service.bcsp.BcspLink;

/**
 * Told by the connection state thread when a connect attempt has started its link.
 */
interface ConnectedListener {
    int onConnected(BcspLink link);
}
