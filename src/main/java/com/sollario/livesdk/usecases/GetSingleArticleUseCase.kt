package com.sollario.livesdk.usecases

/** An article fetched from a link; the live screen's factory hands it on, and no job fetches one. */
class GetSingleArticleUseCase
