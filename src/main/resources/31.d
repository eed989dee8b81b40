story_hero.png
悟空：城门开了，师父，咱们赶紧出城吧。
