/*
 * Abstract verification step kind that document-independent liveness steps extend.
 */
package com.microblink.identityverification.manager.config.api

abstract class LivenessStep : VerificationStep()
