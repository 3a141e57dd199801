package com.sollario.livesdk.usecases

/** An article fetched from a link; the live screen's factory hands it on, and nothing fetches one. */
class GetSingleArticleUseCase
