package com.sollario.livesdk.usecases

/** An article of the printed (replica) edition; the live screen's factory hands it on, and nothing fetches one. */
class GetReplicaArticleUseCase
