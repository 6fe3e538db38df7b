/*
 * Four panic levels; BcspLink.start() sets its link to PANIC_NONE.
 */
package com.prinelor.spp.service.bcsp;

enum PanicLevel {
		PANIC_NONE,
		PANIC_LEVEL1,
		PANIC_LEVEL2,
		PANIC_LEVEL3
}
