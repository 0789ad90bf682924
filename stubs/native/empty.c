/* Stand-in for libcrypto and libssl as the player loads them: nothing of theirs is called. */
