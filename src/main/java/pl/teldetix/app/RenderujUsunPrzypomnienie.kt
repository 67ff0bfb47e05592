package pl.teldetix.app

suspend fun SzczegolyActivity.renderujUsunPrzypomnienie(p: PrzypomnienieDodatkowe) {
    ApiKlient.usunPrzypomnienieDodatkowe(this@renderujUsunPrzypomnienie, wydarzenieId, p.id)
    // Reloads after the call whatever its result.
    zaladuj()
}
